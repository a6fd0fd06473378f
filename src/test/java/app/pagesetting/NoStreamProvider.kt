/*
 * A content provider stub whose every operation returns null or zero. A Uri under it therefore
 * resolves to a provider, but opening it gives no stream. document registers the provider under
 * the nostream authority and builds a Uri for it, which tests pass as a picker result to reach the
 * can't-copy path.
 */
package app.pagesetting

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Robolectric

/** A document provider that answers every open with no stream, as a picked document that can't be read. */
class NoStreamProvider : ContentProvider() {
    override fun onCreate() = true
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /** Registers the provider and gives a document Uri under it. */
        fun document(name: String): Uri {
            Robolectric.setupContentProvider(NoStreamProvider::class.java, "nostream")
            return Uri.parse("content://nostream/$name")
        }
    }
}
