/*
 * Callable action that shares the PDF at uri through ACTION_SEND, with the project name as
 * subject. The fragment starts it for a result with request code 103.
 */
package app.pagesetting

import android.content.Intent
import android.net.Uri
import app.project.ProjectData

internal class ShareFormAction(private val report: ProjectData, private val uri: Uri, private val fragment: PageSettingFragment) : () -> Unit {
    override fun invoke() {
        Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_SUBJECT, report.projectName)
            putExtra(Intent.EXTRA_STREAM, uri)
            // When no activity can handle the intent, nothing is started.
            if (resolveActivity(fragment.requireActivity().packageManager) != null)
                fragment.startActivityForResult(this, 103)
        }
    }
}
