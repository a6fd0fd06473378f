/*
 * Handles Ok on the restore password dialog. It verifies the chosen backup file with the typed
 * password, loads the backup's projects and forms, and passes them with the file name and password
 * to the fragment's startRestore. Any exception in these steps is shown in an error dialog that
 * cannot be cancelled, with the exception text in the message, and no restore starts.
 */
package app.project

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import com.fenverex.reportphotobook.R

internal class RestoreDialogListener(
    private val fragment: ProjectListFragment,
    private val editText: EditText,
    private val fileName: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val password = editText.text.toString()
        try {
            // Verification comes first; if it throws, the loaders and startRestore are never
            // reached.
            verifyBackup(fragment.requireActivity(), fileName, password)
            val projects = loadBackupProjects(fragment.requireContext())
            val forms = loadBackupForms(
                fragment.requireContext()
            )
            fragment.startRestore(projects, forms, fileName, password)
        } catch (e: Exception) {
            val message = fragment.getString(
                R.string.msg_missed_restore,
                e.toString()
            )
            val builder: AlertDialog.Builder = AlertDialog.Builder(fragment.requireActivity())
            builder.setTitle("Error")
            builder.setMessage(message)
            builder.setPositiveButton("OK", NoOpClickListener)
            builder.setCancelable(false)
            builder.show()
        }
    }
}
