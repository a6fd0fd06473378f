/*
 * Dialog button handler that deletes this form's row from the layout table, matched by its
 * createDate, then rebuilds the layout spinner.
 */
package app.pagesetting

import android.content.DialogInterface
import com.fenverex.reportphotobook.FormData

internal class DeleteFormListener(private val fragment: PageSettingFragment, private val form: FormData) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // 删除数据
        val database = fragment.database
        database.writableDatabase.use { db ->
            db.delete(database.layoutTable, "create_date = " + form.createDate, null)
        }
        // The rebuild stops the spinner from still offering the deleted form.
        fragment.setupLayoutSpinner()
    }
}
