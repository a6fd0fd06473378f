/*
 * Runs as the after-action of a share export. It sends the written workbook's Uri with the project
 * name as subject through the fragment, so the result reaches REQUEST_SHARE_EXCEL, which deletes
 * the temporary file. Nothing is started when no activity resolves the intent.
 */
package app.excel.create

import android.content.Intent
import android.net.Uri

internal class ShareWorkbookAction(private val fragment: ExcelCreateFragment, private val uri: Uri): () -> Unit {
    override fun invoke() {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type =
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_SUBJECT, fragment.project!!.projectName)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        // Verify that the intent will resolve to an activity
        if (sendIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
            fragment.startActivityForResult(sendIntent, ExcelCreateFragment.REQUEST_SHARE_EXCEL)
        }
    }
}
