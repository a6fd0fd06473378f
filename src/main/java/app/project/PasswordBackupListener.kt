/*
 * Handles the confirm button of a password backup dialog. When the two entered passwords match, it
 * builds a timestamped .rpb file in the public Downloads directory and starts a background backup
 * through FileController. Storage that is not mounted, or any exception while building the path or
 * starting the task, produces an error dialog that includes the exception message. Mismatched
 * passwords produce a wrong-password dialog instead.
 */
package app.project

import android.content.DialogInterface
import android.os.Environment
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import com.fenverex.reportphotobook.R
import java.io.File
import java.text.SimpleDateFormat

class PasswordBackupListener(val owner:ProjectListFragment, val passwordEdit:EditText, val confirmEdit:EditText
):DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val passwordEditString=passwordEdit.text.toString()
        val confirmEditString=confirmEdit.text.toString()
        // Compared as plain strings, so two empty fields count as a match.
        if(passwordEditString==confirmEditString){
            val password=passwordEdit.text.toString()
            try {
                val state = Environment.getExternalStorageState()
                // Throwing here sends the not-mounted case into the same catch branch and error
                // dialog as any other failure.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                   throw java.lang.Exception("Error:not media mounted")
                }
                val directory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
                // Gives backup_, an eight-digit date, an underscore, a six-digit time, then .rpb;
                // two backups started in the same second get the same name.
                var f =
                    "backup_" + sdf.format(System.currentTimeMillis()) + ".rpb"
                var file = File(directory, f)
                // BackupAllAction gets the file and password, and BackupCompletedAction gets the
                // same file.
                FileController(owner.requireActivity()).runBackgroundTask(
                    BackupAllAction(
                        owner,
                        file,
                        password
                    ),BackupCompletedAction(owner,file))
            } catch (e: java.lang.Exception) {
                val d = AlertDialog.Builder(owner.requireActivity())
                val m = owner.getString(R.string.msg_error_cant_create_backup, e.message)
                d.setTitle("Error")
                    .setMessage(m)
                    .setPositiveButton("OK", NoOpClickListener)
                    .setCancelable(false)
                    .show()
            }
        }else {
            val d = AlertDialog.Builder(owner.requireActivity())
            val m = owner.getString(R.string.alert_wrong_password)
            d.setTitle("Error")
                .setMessage(m)
                .setPositiveButton("OK", NoOpClickListener)
                .setCancelable(false)
                .show()
        }
    }
}
