/*
 * Draws a mosaic over the part of the drawer's bitmap that lies under a rectangle kept in view
 * coordinates. draw maps the rectangle into bitmap pixels and copies that region, using white
 * where it falls off the bitmap. It then paints each square cell with its centre pixel's colour
 * and stretches the result back over the rectangle. The mosaic stays in a per-instance
 * PreviewBuffer and is reused while the pixel area, cell size and source bitmap stay equal. moveBy
 * and scaleFrom change only the four edges, and normalize keeps left <= right and top <= bottom
 * after construction and scaling.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import app.project.BitmapShapeDrawer
import app.shape.edit.PreviewBuffer
import app.shape.edit.Shape
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.math.abs

@Serializable
@SerialName("Filter")
data class FilterShape(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 0f,
    var bottom: Float = 0f,
    @SerialName("filter_type") var filter_type: Int = 0,
    @SerialName("filter_size") var filterSize: Float = 1f
) : Shape() {

    /**
     * Rectangles given by any two opposite corners start with ordered edges.
     */
    init {
        normalize()
    }

    /**
     * The cache is not serialized. copy() gives the copy a fresh, empty cache.
     */
    @Transient
    private val cache = PreviewBuffer()

    override fun copy(): Shape {
        return FilterShape(left, top, right, bottom, filter_type, filterSize)
    }

    /**
     * Nothing is drawn unless the drawer is a BitmapShapeDrawer with a bitmap and the rectangle
     * has non-zero width and height.
     */
    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        if (drawer !is BitmapShapeDrawer) {
            return
        }

        val bitmap = drawer.getBitmap()
        val viewRect = drawer.bitmapRect
        bitmap ?: return

        if (!isValid()) {
            return
        }

        val start = PointF(left, top)
        val end = PointF(right, bottom)

        // Scales the view-space size into bitmap pixels. For example, a shape 200 wide on a view
        // 500 wide over a bitmap 1000 wide gives w = 400, and sizes that truncate to 0 draw
        // nothing.
        val w = ((end.x - start.x) / viewRect.width() * bitmap.width).toInt()
        val h = ((end.y - start.y) / viewRect.height() * bitmap.height).toInt()

        if (w <= 0 || h <= 0) {
            return
        }

        // Only the horizontal scale is used for the square cell. For example, filterSize 10 with
        // a view 500 wide over a bitmap 1000 wide gives 20-pixel cells.
        val pixelSize = (filterSize / viewRect.width() * bitmap.width).toInt()
            .coerceAtLeast(1) // mosaic cell size in bitmap pixels, at least one

        // These locals shadow the left and top properties, which is why drawBitmap below uses
        // this.left and this.top. Continuing the example, a view at x 100 and a shape at x 150
        // give left = (150 - 100) * 1000 / 500 = 100.
        val left = ((start.x - viewRect.left) * bitmap.width / viewRect.width()).toInt()
        val top = ((start.y - viewRect.top) * bitmap.height / viewRect.height()).toInt()

        // The target area in bitmap pixels may reach past any bitmap edge. Rect compares by
        // coordinates, so a moved or resized shape misses the cache.
        val r = Rect(left, top, left + w, top + h)

        run rebuild@{
            // reuse the last mosaic while area, cell size and source are unchanged
            if (cache.area == r && cache.cellSize == pixelSize && cache.source == bitmap) {
                return@rebuild cache.preview
            }

            val targetWidth = r.width()
            val targetHeight = r.height()
            var srcLeft = r.left
            var srcTop = r.top
            val sx: Int
            val sy: Int
            var pw: Int
            var ph: Int

            // Clips the copy to the bitmap. With r.left = -30 and width 100, sx = 30 and pw = 70,
            // so pixels land from buffer column 30 onward. An area wholly outside the bitmap
            // returns null, which draws nothing and leaves the cache unchanged.
            if (srcLeft < 0) {
                if (r.right < 0) return@rebuild null
                sx = -srcLeft
                pw = targetWidth + srcLeft
                srcLeft = 0
            } else {
                sx = 0
                pw = targetWidth
            }
            // Trims the width at the right edge; srcLeft 950 with pw 100 on a bitmap 1000 wide
            // gives pw = 50.
            if ((srcLeft + pw) >= bitmap.width) {
                if (r.left >= bitmap.width) return@rebuild null
                pw = bitmap.width - srcLeft
            }

            if (srcTop < 0) {
                if (r.bottom < 0) return@rebuild null
                sy = -srcTop
                ph = targetHeight + srcTop
                srcTop = 0
            } else {
                sy = 0
                ph = targetHeight
            }

            if ((srcTop + ph) >= bitmap.height) {
                if (r.top >= bitmap.height) return@rebuild null
                ph = bitmap.height - srcTop
            }

            val sourcePixels = IntArray(targetWidth * targetHeight)

            // The offset sx + sy * targetWidth, with stride targetWidth, puts the clipped block at
            // its own place in the full target-sized buffer.
            bitmap.getPixels(sourcePixels, sx + sy * targetWidth, targetWidth, srcLeft, srcTop, pw, ph)

            // pixels outside the bitmap become white
            val pixels = IntArray(targetWidth * targetHeight)
            // Fills in the columns and rows that getPixels skipped, which are the coordinates that
            // lie off the bitmap.
            for (y in 0 until targetHeight) {
                val ty = r.top + y
                for (x in 0 until targetWidth) {
                    val tx = r.left + x
                    if (tx in (0 until bitmap.width) && ty in (0 until bitmap.height)) {
                        pixels[y * targetWidth + x] = sourcePixels[x + y * targetWidth]
                    } else {
                        pixels[y * targetWidth + x] = Color.WHITE
                    }
                }
            }

            // Cell centres start at pad and step by pixelSize, and each cell runs from the centre
            // minus pad. For example, pixelSize 20 gives centres 10 and 30 with cells 0..19 and
            // 20..39. Earlier cells end before the next centre, so each centre is read before it
            // is overwritten.
            val pad = pixelSize / 2

            // fill each cell with the colour of its center pixel
            for (ry in pad until targetHeight step pixelSize) {
                for (rx in pad until targetWidth step pixelSize) {
                    val i = ry * targetWidth + rx
                    val value = pixels[i]
                    for (py in 0 until pixelSize) {
                        val row = ry + py - pad
                        // Cells at the bottom and right edges are cut off at the buffer bounds.
                        if (row >= targetHeight) continue
                        for (px in 0 until pixelSize) {
                            val col = rx + px - pad
                            if (col >= targetWidth) continue
                            pixels[row * targetWidth + col] = value
                        }
                    }
                }
            }

            val previewBitmap =
                Bitmap.createBitmap(
                    targetWidth,
                    targetHeight,
                    Bitmap.Config.ARGB_8888,
                ).apply {
                    this.setPixels(
                        pixels,
                        0,
                        targetWidth,
                        0,
                        0,
                        targetWidth,
                        targetHeight,
                    )
                }
            // Recording these inputs lets the next draw with the same area, cell size and bitmap
            // skip the rebuild.
            cache.preview = previewBitmap
            cache.source = bitmap
            cache.area = r
            cache.cellSize = pixelSize
            cache.preview
        }
            ?.let {
                // The mosaic of w by h pixels is stretched over the shape's rectangle in view
                // coordinates.
                canvas.drawBitmap(
                    it,
                    Rect(0, 0, w, h),
                    RectF(this.left, this.top, this.right, this.bottom),
                    paint,
                )
            }
    }

    /**
     * Resets the stroke settings on the caller's paint and fills the whole rectangle in its
     * current colour.
     */
    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        canvas.drawRect(left, top, right, bottom, paint)
    }

    override fun getBounds(): RectF {
        return RectF(left, top, right, bottom)
    }

    /**
     * Width or height within 0.0001 of zero makes the shape invalid, and draw then skips it.
     */
    override fun isValid(): Boolean {
        val smallSize = 0f
        return if (abs(right - left - smallSize) < 0.0001f) {
            false
        } else if (abs(bottom - top - smallSize) < 0.0001f) {
            false
        } else {
            true
        }
    }

    /**
     * A zero scale is ignored so the rectangle cannot collapse. A negative scale flips the edges
     * around the anchor, and normalize reorders them.
     */
    override fun scaleFrom(anchor: PointF, scaleX: Float, scaleY: Float) {
        if (abs(scaleX - 0f) < 0.0001f || abs(scaleY - 0f) < 0.0001f) {
            return
        }
        left = anchor.x + (left - anchor.x) * scaleX
        top = anchor.y + (top - anchor.y) * scaleY
        right = anchor.x + (right - anchor.x) * scaleX
        bottom = anchor.y + (bottom - anchor.y) * scaleY
        normalize()
    }

    /**
     * Translation keeps the edge order, so no normalize is needed.
     */
    override fun moveBy(dx: Float, dy: Float) {
        left += dx
        right += dx
        top += dy
        bottom += dy
    }

    fun normalize() {
        if (left > right) {
            val temp = left
            left = right
            right = temp
        }
        if (top > bottom) {
            val temp = top
            top = bottom
            bottom = temp
        }
    }
}
