/*
 * Shows a modal notice, when invoked as a plain function, that a backup finished, naming the
 * backup file's path.
 */
package app.project

import androidx.appcompat.app.AlertDialog
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import com.fenverex.reportphotobook.R
import java.io.File

class BackupCompletedAction2(
    private val fragment: ProjectListFragment,
    private val file: File
) : () -> Unit {

    override fun invoke() {
        val context = fragment.requireActivity()
        // The file path fills the placeholder in the string resource, and setCancelable(false)
        // stops back presses or outside taps from closing the dialog.
        val message = fragment.getString(R.string.msg_backup_completed, file.path)

        AlertDialog.Builder(context)
            .setTitle("Backup")
            .setMessage(message)
            .setPositiveButton("OK", NoOpClickListener)
            .setCancelable(false)
            .show()
    }
}
