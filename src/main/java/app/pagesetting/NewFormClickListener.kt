/*
 * Click handler for the new-form dialog. It checks the name and builds a FormData that either
 * copies the currently selected form's script or starts blank. It then inserts the form, records
 * it as frame_id in page_info and opens a FormEditFragment on it. Errors, including a blank name,
 * appear as a modal alert and keep the dialog open.
 */
package app.pagesetting

import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import app.project.FormEditFragment
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R
import java.util.Date

internal class NewFormClickListener(private val fragment: PageSettingFragment, private val dialogView: View, val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            val editName = dialogView.findViewById<EditText>(R.id.editName)
            val name = editName.text.toString()
            if (name.isBlank()) {
                throw Exception(fragment.getString(R.string.error_null_layoutname))
            }
            // The two trailing timestamp arguments both take this one value.
            val currentTime = Date().time
            val radioButton = dialogView.findViewById<RadioButton>(R.id.rbBasic)
            val newForm: FormData = if (radioButton.isChecked) {
                //复制当前已选
                val currentForm = fragment.items.firstOrNull { it.createDate == fragment.requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getLong("frame_id", 0) }
                val htmlData = currentForm?.script ?: ""
                FormData(name, "", htmlData, "", 0L, currentTime, currentTime)
            } else { //空白
                FormData(name, "", "", "", 0L, currentTime, currentTime)
            }
            fragment.database.insertForm(newForm)
            fragment.requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().apply {
                // Storing newForm.createDate here makes the new form the one the copy lookup above
                // will match next time.
                putLong("frame_id", newForm.createDate)
            }.apply()
            val fragmentNew = FormEditFragment.newInstance(fragment, newForm, 101)
            fragment.showFragment(fragmentNew)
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
