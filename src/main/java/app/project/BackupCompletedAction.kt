/*
 * Shows a modal, non-cancelable dialog that reports a finished backup and the backup file's path.
 * Because it is a no-argument function, it can be passed on as a callback.
 */
package app.project

import androidx.appcompat.app.AlertDialog
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import com.fenverex.reportphotobook.R
import java.io.File

class BackupCompletedAction(val host: ProjectListFragment, val file: File) : () -> Unit {
  override fun invoke() {
    val message = host.getString(R.string.msg_backup_completed, file.path)

    AlertDialog.Builder(host.requireActivity())
      .setTitle("Backup")
      .setMessage(message)
      .setPositiveButton("OK", NoOpClickListener)
      .setCancelable(false)
      .show()
  }
}
