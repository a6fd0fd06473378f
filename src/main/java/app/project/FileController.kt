/*
 * Runs a blocking job off the main thread while a progress dialog is shown. It then dismisses the
 * dialog and runs a follow-up on the main thread, or shows an error dialog if the job throws. The
 * dialog is shown first, the job runs on the default dispatcher, and the follow-up runs only after
 * the job succeeds.
 */
package app.project

import androidx.appcompat.app.AlertDialog
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import app.report.ads.ProgressDialogFragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileController(private val context: FragmentActivity) {
    private var progressDialog: ProgressDialogFragment? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    fun runBackgroundTask(onDoTask: () -> Unit, onPostExecute: () -> Unit) {
        scope.launch {
            doTask(onDoTask, onPostExecute)
        }
    }

    /**
     * An onError result of true means the exception was handled and suppresses the error dialog;
     * runBackgroundTask passes none, so its errors always show the dialog.
     */
    private suspend fun doTask(onDoTask: () -> Unit, onPostExecute: (() -> Unit)?, onError: ((Exception) -> Boolean)? = null) {
        try {
            withContext(Dispatchers.Main) {
                progressDialog = ProgressDialogFragment()
                progressDialog!!.show(context.supportFragmentManager, "Creating")
            }


            // Runs on the default dispatcher, so a blocking task does not freeze the UI.
            onDoTask()

            withContext(Dispatchers.Main) {
                dismissProgress()
                onPostExecute?.invoke()
            }
        } catch (e: Exception) {
            dismissProgress()
            withContext(Dispatchers.Main) {
                if (onError?.invoke(e) != true) {
                    AlertDialog.Builder(context)
                        .setTitle("Error")
                        .setMessage(e.message ?: e.toString())
                        .setPositiveButton("OK", NoOpClickListener)
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    private fun dismissProgress() {
        progressDialog?.let {
            if (it.showsDialog) it.dismiss()
        }
    }
}
