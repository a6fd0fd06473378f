/*
 * Click handler for a rename dialog. It checks the typed name, stores it with a fresh modify time
 * through the fragment's database, refreshes the layout spinner and closes the dialog. Any
 * exception, including a blank name, shows a modal error alert and leaves the rename dialog open.
 */
package app.pagesetting

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R
import java.util.Date

internal class EditFormClickListener(private val fragment: PageSettingFragment, private val nameInput: EditText, private val form: FormData, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            // Empty or whitespace-only names are rejected by throwing, so the catch below shows
            // the string resource message.
            if (nameInput.text.toString().isBlank()) {
                throw Exception(fragment.getString(R.string.error_null_layoutname))
            }
            // 修改名字
            form.apply {
                name = nameInput.text.toString()
                modifyDate = Date().time
            }
            fragment.database.updateForm(form)
            fragment.setupLayoutSpinner()
            dialog.dismiss()
        } catch (e: Exception) {
            val context = fragment.requireContext()
            val message = e.message ?: "unknown error"
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK") { _, _ -> }
                .setCancelable(false)
                .show()
        }
    }
}
