package app.shape.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.Serializable
import kotlin.math.abs

/**
 * Shape.
 */
@Serializable
abstract class Shape {
    /**
     * Get bounds of the shape.
     * @return Bounding rectangle.
     */
    abstract fun getBounds(): RectF

    /**
     * Create a copy of the shape.
     * @return Copied shape.
     */
    abstract fun copy(): Shape

    /**
     * Move the shape.
     * @param dx Movement along X-axis.
     * @param dy Movement along Y-axis.
     */
    abstract fun moveBy(dx: Float, dy: Float)

    /**
     * Test if the shape is valid.
     * @return Validity.
     */
    abstract fun isValid(): Boolean

    /**
     * Draw the shape.
     * @param canvas Canvas.
     * @param paint Paint to draw objects.
     * @param base Shape drawer.
     */
    abstract fun draw(canvas: Canvas, paint: Paint, base: ShapeDrawerBase)

    /**
     * Draw editing handles of the shape.
     * @param canvas Canvas.
     * @param paint Paint to draw objects.
     * @param base Shape drawer.
     */
    abstract fun drawHandles(canvas: Canvas, paint: Paint, base: ShapeDrawerBase)

    /**
     * Get position of the corner.
     * @param corner Corner index.
     * @return Position of the corner.
     */
    open fun getCorner(corner: Int): PointF {
        // Corner order: 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right. Any other index
        // gives top-right.
        val rect = getBounds()
        return when (corner) {
            0 -> PointF(rect.left, rect.top)
            1 -> PointF(rect.left, rect.bottom)
            2 -> PointF(rect.right, rect.bottom)
            else -> PointF(rect.right, rect.top)
        }
    }

    /**
     * Set the line colour; SelectTool passes the colour picked for the selected shape.
     */
    open fun applyLineColor(color: Int) { }

    /**
     * Get handle number exposed by this shape (for resizing).
     */
    open fun getHandleCount(): Int = 4

    /**
     * Scale the shape by moving a handle to the point and get the resulting handle number.
     */
    open fun resolveHandle(handle: Int, p: PointF): Int {
        // Calculate proportional scale for the shape
        val rc = getBounds()
        // The origin is the corner opposite the dragged handle, so that corner stays put while the
        // shape scales.
        val c = when (handle) {
            0 -> PointF(rc.right, rc.bottom)
            1 -> PointF(rc.right, rc.top)
            2 -> PointF(rc.left, rc.top)
            else -> PointF(rc.left, rc.bottom)
        }
        val prev = getCorner(handle)
        // Example: bounds 0..100 and handle 2 moved from x=100 to 150 gives sx=1.5. Moving it to
        // x=-50 gives sx=-0.5 and mirrors the shape. A side of zero length, as in a straight
        // vertical or horizontal stroke, cannot scale, so its axis keeps 1.
        val sx = ((p.x - c.x) / (prev.x - c.x)).takeIf { it.isFinite() } ?: 1f
        val sy = ((p.y - c.y) / (prev.y - c.y)).takeIf { it.isFinite() } ?: 1f
        // A near-zero scale would flatten the shape, so the move is ignored and the handle kept.
        if (abs(sx) < 1e-4f || abs(sy) < 1e-4f)
            return handle

        // Perform scaling
        scaleFrom(c, sx, sy)

        // Calculate handle number
        var nHandle = handle
        // A negative sx mirrors left and right, so the dragged corner moves to the other side: 0↔3
        // and 1↔2.
        if (sx < 0f) {
            nHandle = when (nHandle) {
                0 -> 3
                1 -> 2
                2 -> 1
                3 -> 0
                else -> nHandle
            }
        }
        // A negative sy mirrors top and bottom: 0↔1 and 2↔3.
        if (sy < 0f) {
            nHandle = when (nHandle) {
                0 -> 1
                1 -> 0
                2 -> 3
                3 -> 2
                else -> nHandle
            }
        }
        return nHandle
    }

    /**
     * Scale shape from specified origin.
     * @param sx Scale along X-axis.
     * @param sy Scale along Y-axis.
     */
    abstract fun scaleFrom(origin: PointF, sx: Float, sy: Float)

    /**
     * Set the line width; the tools pass the current stroke width.
     */
    open fun applyLineWidth(width: Float) { }
}
