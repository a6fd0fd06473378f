/*
 * Replaces MediaStore.Images.Media.getBitmap in Robolectric tests, so a picture is decoded from
 * the bytes the content resolver serves for its Uri.
 */
package app.pagesetting

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's own MediaStore.Images.Media.getBitmap answers a blank 100x100 bitmap whatever the
 * Uri holds. This one does the framework's work: it opens the Uri's stream through the resolver
 * and decodes it.
 */
@Implements(MediaStore.Images.Media::class)
class ShadowImagesMedia {
    companion object {
        /**
         * The `!!` throws when the resolver has no stream for the Uri, `use` closes the stream
         * after decoding, and bytes that do not decode give null.
         */
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? =
            resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}
