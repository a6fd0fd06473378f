/*
 * Drives ExcelCreateFragment inside a Robolectric MainActivity. It checks that a created workbook
 * carries the project's expanded placeholders and photos, and that the template copy kept in
 * filesDir follows the load and sample choices. Each test opens the fragment with open and clicks
 * a control that starts a document picker. It then feeds the picker's result back through answer,
 * using a Uri whose stream the shadow ContentResolver supplies. Creation finishes off the main
 * thread, so the first test keeps pumping the main looper until the "Completed" toast appears.
 */
package app.excel.create

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import app.pagesetting.NoStreamProvider
import app.project.ProjectData
import app.project.saveBitmap
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExcelExportTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own
     * MainActivity, already taken through setup to the resumed state.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens the screen as the project editor's fabExcel does: the project in the arguments, on the back stack. */
    private fun open(project: ProjectData): ExcelCreateFragment {
        val fragment = ExcelCreateFragment().apply { arguments = bundleOf("project" to project) }
        activity.supportFragmentManager.beginTransaction().replace(R.id.contents, fragment)
            .addToBackStack(null).commit()
        // Idling the main looper runs the pending commit, so the fragment's view exists when it is
        // returned and callers can use requireView at once.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Takes the latest activity started for a result and hands back RESULT_OK with the chosen Uri
     * as its data. Each call must therefore follow a click that has just launched a picker.
     */
    private fun answer(uri: Uri) {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun createWritesTheProjectWorkbookFromTheSampleTemplate() {
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The notes hold the $(ProjectName) and $(ItemNumber) placeholders, which the assertions
        // below expect to read "first of Site" and "item 2" once expanded.
        val items = listOf(
            ItemData(note = "first of $(ProjectName)", imageName = saveBitmap(activity, photo, 1000L, 1L)),
            ItemData(note = "item $(ItemNumber)"))
        // The items reach the fragment inside ProjectData as a JSON-encoded list of ItemData.
        val script = Json.encodeToString(ListSerializer(ItemData.serializer()), items)
        val view = open(ProjectData("Site", "", script, 1000L, 1000L, 0L)).requireView()
        // Before any template is loaded, the shown template name is the sample's.
        assertEquals("sample_template.xlsx", view.findViewById<TextView>(R.id.txtTemplateName).text.toString())

        view.findViewById<Button>(R.id.btnCreate).performClick()
        val uri = Uri.parse("content://docs/Site.xlsx")
        val out = ByteArrayOutputStream()
        // The output stream is registered before the result is delivered, so whatever the fragment
        // writes to this Uri lands in out.
        shadowOf(activity.contentResolver).registerOutputStream(uri, out)
        answer(uri)
        // Polls up to 600 rounds with a 50 ms sleep, about 30 seconds, idling the looper each
        // round so posted completion work can run. The assertion after the loop fails if the toast
        // never came.
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() == "Completed") break
            Thread.sleep(50)
        }
        assertEquals("Completed", ShadowToast.getTextOfLatestToast())

        // Item n lands in row n, under the project name in row 0. The item number goes in column 0
        // and the note in column 2, so the second item reads "2" and "item 2" in row 2.
        XSSFWorkbook(ByteArrayInputStream(out.toByteArray())).use { workbook ->
            val sheet = workbook.getSheetAt(0)
            assertEquals("Site", sheet.getRow(0).getCell(0).stringCellValue)
            assertEquals("first of Site", sheet.getRow(1).getCell(2).stringCellValue)
            assertEquals("2", sheet.getRow(2).getCell(0).stringCellValue)
            assertEquals("item 2", sheet.getRow(2).getCell(2).stringCellValue)
            assertEquals(2, workbook.allPictures.size)
            assertEquals(2, sheet.drawingPatriarch.shapes.size)
        }
    }

    @Test
    fun loadedTemplateReplacesTheCopyAndSampleRestoresIt() {
        val fragment = open(ProjectData("Site", "", "", 1000L, 1000L, 0L))
        // The fragment keeps its working template at filesDir/excel_template.xlsx. The bytes read
        // right after opening are taken as the sample's, for comparison at the end.
        val template = File(activity.filesDir, "excel_template.xlsx")
        val sample = template.readBytes()
        val menu = fragment.requireView().findViewById<ImageButton>(R.id.btnMenu)
        // Opens the popup from btnMenu and calls its listener directly with the menu item, as a
        // tap on that item would.
        fun choose(id: Int) {
            menu.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        }

        choose(R.id.load_template)
        val uri = Uri.parse("content://docs/mine.xlsx")
        // Three bytes are enough here, because the test only compares the copied file and never
        // parses it as a workbook.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        answer(uri)
        assertArrayEquals(byteArrayOf(1, 2, 3), template.readBytes())

        // A picked document that gives no stream shows an error and keeps the loaded template.
        choose(R.id.load_template)
        answer(NoStreamProvider.document("gone.xlsx"))
        assertTrue((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).isShowing)
        assertArrayEquals(byteArrayOf(1, 2, 3), template.readBytes())

        // Choosing the sample must bring back both the original bytes and the sample's displayed
        // name.
        choose(R.id.sampleTemplate)
        assertArrayEquals(sample, template.readBytes())
        assertEquals("sample_template.xlsx",
            fragment.requireView().findViewById<TextView>(R.id.txtTemplateName).text.toString())
    }
}
