/*
 * Supplies page frame FormData: the forms stored in the project database, followed by a built-in
 * set read from raw resources. The built-ins are created once, on the first loadFrames call, and
 * kept in the shared frames list. Every call still opens the database and appends the built-ins to
 * the list that loadForms returns. Built-in frames use createDate as their id: 0 for the plain
 * frame, 1–3 and 101–103 for the portrait resources, and 1001–1003 and 1101–1103 for the land_
 * resources, with the 100 range holding the rtl variants.
 */
package app.project

import android.content.Context
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object PageFrameSource {
    /**
     * Lives as long as the process, because PageFrameSource is an object; loadFrames fills it the
     * first time it finds the list empty.
     */
    val frames: ArrayList<FormData> = ArrayList<FormData>()

    /**
     * Reads the whole raw resource as text into the third FormData field. The localized name goes
     * first and createDate serves as the id. use() closes the reader, and with it the stream.
     */
    fun createFrame(
        context: Context,
        resourceId: Int,
        createDate: Long,
        name: Int
    ): FormData {
        val s: InputStream = context.getResources().openRawResource(resourceId)
        val data: String =
            BufferedReader(InputStreamReader(s)).use { it.readText() }
        val formData: FormData = FormData(
            context.getString(name), "",
            data, "", 0, createDate, 0, 0
        )
        return formData
    }

    /**
     * Returns the first match. Database forms come before the built-ins, so a stored form with the
     * same createDate as a built-in is found first. Each call reloads the database.
     */
    fun findFrameById(context: Context, id: Long): FormData? {
        for (f in loadFrames(context)) {
            if (f.createDate == id) {
                return f
            }
        }
        return null
    }

    fun loadFrames(context: Context): ArrayList<FormData> {
        val db: ProjectDatabase = ProjectDatabase(context, "project,db")
        val forms = db.loadForms(0L)
        // Runs only while the list is empty, so later calls reuse the frames already read and do
        // not read the raw resources again.
        if (frames.size == 0) {
            // The plain frame has empty data and createDate 0, so id 0 selects no decoration.
            val plainFrame: FormData = FormData(
                context.getString(R.string.pageframe_name_no_decoration),
                "", "", "", 0, 0L, 0, 0
            )
            frames.add(plainFrame)
            frames.add(
                createFrame(
                    context,
                    R.raw.title_only,
                    1L,
                    R.string.pageframe_name_title_only
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.title_and_page_number,
                    2L,
                    R.string.pageframe_name_title_and_pagenumber
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.title_and_page_number_date,
                    3L,
                    R.string.pageframe_name_title_and_pagenumber_and_date
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.title_only_rtl,
                    101L,
                    R.string.pageframe_name_title_only_rtl
                )
            )
            frames.add(
                createFrame(                    context,
                    R.raw.title_and_page_number_rtl,
                    102L,
                    R.string.pageframe_name_title_and_pagenumber_rtl
                )
            )
            frames.add(
                createFrame(                    context,
                    R.raw.title_and_page_number_date_rtl,
                    103L,
                    R.string.pageframe_name_title_and_pagenumber_and_date_rtl
                )
            )

            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_only,
                    1001L,
                    R.string.pageframe_name_land_title_only
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_and_page_number,
                    1002L,
                    R.string.pageframe_name_land_title_and_pagenumber
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_and_page_number_date,
                    1003L,
                    R.string.pageframe_name_land_title_and_pagenumber_and_date
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_only_rtl,
                    1101L,
                    R.string.pageframe_name_land_title_only_rtl
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_and_page_number_rtl,
                    1102L,
                    R.string.pageframe_name_land_title_and_pagenumber_rtl
                )
            )
            frames.add(
                createFrame(
                    context,
                    R.raw.land_title_and_page_number_date_rtl,
                    1103L,
                    R.string.pageframe_name_land_title_and_pagenumber_and_date_rtl
                )
            )
        }
        // The built-ins go after the database forms, so they are at the end of the returned list.
        forms.addAll(frames)
        return forms
    }
}
