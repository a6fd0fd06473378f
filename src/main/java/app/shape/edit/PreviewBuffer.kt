package app.shape.edit

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Holds a bitmap, its preview and their bounds, all initially empty.
 */
class PreviewBuffer {
    var bitmap: Bitmap? = null
    var previewBitmap: Bitmap? = null
    var bounds: Rect = Rect()
    var padding = 4 * 4
}
