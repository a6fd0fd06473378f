/*
 * Draws an optional bitmap beneath the shapes drawn by the base class, scaled to fit inside the
 * base width and height and centered. setBitmap and fitInto both call updateBitmapRect, so the
 * source and destination rectangles used by drawShapes match the current bitmap.
 */
package app.project

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.fenverex.reportphotobook.ShapeDrawerBase

class BitmapShapeDrawer(
    baseWidth: Float = 112f,
    baseHeight: Float = 84f,
    clipToBase: Boolean = false
) : ShapeDrawerBase(baseWidth, baseHeight, clipToBase) {

    private var bitmap: Bitmap? = null

    override fun getBitmap(): Bitmap? = bitmap

    override fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        updateBitmapRect()
    }

    val bitmapRect: RectF = RectF(0f, 0f, 0f, 0f)
    private val bitmapBounds: Rect = Rect(0, 0, 0, 0)

    override fun drawShapes(canvas: Canvas, paint: Paint) {
        bitmap?.let {
            // The same paint is then passed to super.drawShapes, so anti-aliasing stays on for the
            // shapes too.
            paint.isAntiAlias = true
            canvas.drawBitmap(it, bitmapBounds, bitmapRect, paint)
        }

        super.drawShapes(canvas, paint)
    }

    override fun fitInto(left: Float, top: Float, right: Float, bottom: Float) {
        super.fitInto(left, top, right, bottom)
        updateBitmapRect()
    }

    fun updateBitmapRect() {
        if (bitmap != null) {
            val b = bitmap!!
            // Compares aspect ratios by cross-multiplying. A bitmap wider than the base fills the
            // base width and is centered vertically: 400x200 into 112x84 gives h = 56 and dy = 14.
            if (b.width * baseHeight > b.height * baseWidth) {
                val h = b.height * baseWidth / b.width
                val dy = (baseHeight - h) / 2
                bitmapRect.set(0f, dy, baseWidth, dy + h)
            } else {
                // Otherwise the height fills the base and the image is centered horizontally.
                // Equal ratios also take this branch and fill both sides.
                val w = b.width * baseHeight / b.height
                val dx = (baseWidth - w) / 2
                bitmapRect.set(dx, 0f, dx + w, baseHeight)
            }
            bitmapBounds.set(0, 0, b.width, b.height)
        } else {
            bitmapRect.setEmpty()
            bitmapBounds.setEmpty()
        }
    }
}
