/*
 * Asks the content resolver for the display name column of a URI.
 */
package app.report.ads

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

object UriNameResolver {
    /**
     * The display name the content provider gives for [uri], or null when it has none.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        // query returns null when the provider gives no cursor; use closes the cursor even on the
        // early return below.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            }
        }
        return null
    }
}
