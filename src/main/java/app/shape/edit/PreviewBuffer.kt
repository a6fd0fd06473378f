/*
 * Holds source and preview bitmaps, an area rectangle and a cell size of 16.
 */
package app.shape.edit

import android.graphics.Bitmap
import android.graphics.Rect

class PreviewBuffer {
    var source: Bitmap? = null
    var preview: Bitmap? = null
    var area: Rect = Rect()
    var cellSize = 4 * 4
}
