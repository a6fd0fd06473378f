/*
 * When the file chooser reports a file, saves the chooser's current directory under "current_path"
 * and opens a password dialog; its Ok button hands the file and the password field to
 * RestoreDialogListener. A null file does nothing. The directory is written before the dialog
 * appears, so it is kept even if the user never presses Ok.
 */
package app.project

import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.project.filechooser.FileChooser
import com.fenverex.reportphotobook.R

internal class FileSelectListener(
    private val fragment: ProjectListFragment, private val prefs: SharedPreferences, private val chooser: FileChooser
) : FileChooser.OnFileSelectedListener {
    override fun onFileSelected(file: String?) {
        if (file != null) {
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putString("current_path", chooser.currentPath)
            editor.apply()
            val editTextLayout: View =
                LayoutInflater.from(fragment.requireActivity()).inflate(
                    R.layout.password_input_1, null
                )
            val editText: EditText =
                editTextLayout.findViewById<EditText>(R.id.editText1)
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(fragment.requireActivity())
            builder.setTitle(R.string.password_1)
            builder.setView(editTextLayout)
            // The listener keeps the EditText itself rather than its text, so it reads whatever
            // has been typed when Ok is pressed.
            val listener: DialogInterface.OnClickListener = RestoreDialogListener(fragment, editText, file)
            builder.setPositiveButton("Ok", listener)
            builder.show()
        }
    }
}
