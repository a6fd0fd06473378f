/*
 * Models a straight segment from (x0, y0) to (x1, y1) as an editable, serializable shape, with
 * optional arrow heads at either end. Handle indices 0 and 1 reach the two end points, while
 * moveBy and scaleFrom transform both points together. draw sets the colour, then drawHandles
 * strokes the line and its arrow heads.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.shape.edit.Shape
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
@SerialName("Line") data class LineShape(
    var x0: Float = 0f,
    var y0: Float = 0f,
    var x1: Float = 0f,
    var y1: Float = 0f,
    var line_color: Int = 0xFF000000.toInt(),
    var line_width: Float = 0.1f,
    @SerialName("start_arrow") var startArrow: ArrowStyle? = null,
    @SerialName("end_arrow") var endArrow: ArrowStyle? = null,
) : Shape() {
    override fun copy() = LineShape(x0, y0, x1, y1, line_color, line_width, startArrow, endArrow)

    /**
     * Handle 0 moves the start point to fp; any other index moves the end point. The index is
     * returned unchanged.
     */
    override fun resolveHandle(handle: Int, fp: PointF): Int {
        if (handle == 0) {
            x0 = fp.x
            y0 = fp.y
        } else {
            x1 = fp.x
            y1 = fp.y
        }
        return handle
    }

    /**
     * sort() orders the edges, so a line from (5, 2) to (1, 8) gives left 1, top 2, right 5,
     * bottom 8.
     */
    override fun getBounds() = RectF(x0, y0, x1, y1).apply { sort() }

    override fun moveBy(dx: Float, dy: Float) {
        x0 += dx
        y0 += dy
        x1 += dx
        y1 += dy
    }

    /**
     * A difference under 0.0001 on both axes counts as coinciding, so a line from (0, 0) to (0,
     * 0.00005) is invalid.
     */
    override fun isValid(): Boolean {
        // Valid unless both end points coincide
        return !(abs(x0 - x1 - 0f) < 0.0001f) || !(abs(y0 - y1 - 0f) < 0.0001f)
    }

    override fun getCorner(handle: Int): PointF {
        return when (handle) {
            0 -> PointF(x0, y0)
            else -> PointF(x1, y1)
        }
    }

    /**
     * Each end point keeps its offset from the pivot, multiplied per axis. Pivot (0, 0) with
     * scaleX 2 and scaleY 1 takes (3, 1) to (6, 1).
     */
    override fun scaleFrom(pivot: PointF, scaleX: Float, scaleY: Float) {
        val dx0 = x0 - pivot.x
        val dy0 = y0 - pivot.y
        val dx1 = x1 - pivot.x
        val dy1 = y1 - pivot.y
        x0 = pivot.x + dx0 * scaleX
        y0 = pivot.y + dy0 * scaleY
        x1 = pivot.x + dx1 * scaleX
        y1 = pivot.y + dy1 * scaleY
    }

    override fun applyLineWidth(width: Float) {
        line_width = width
    }

    override fun applyLineColor(color: Int) {
        line_color = color
    }

    override fun getHandleCount() = 2
    override fun draw(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        // Only the colour is set here; drawHandles sets the cap, style and width.
        paint.pathEffect = null
        paint.color = line_color
        drawHandles(canvas, paint, drawer)
    }

    override fun drawHandles(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        paint.pathEffect = null
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = line_width
        canvas.drawLine(x0, y0, x1, y1, paint)
        // Each head sits at the first point passed, with its wings pointing toward the other end.
        drawArrowHead(canvas, paint, DrawPoint(x0, y0), DrawPoint(x1, y1), startArrow)
        drawArrowHead(canvas, paint, DrawPoint(x1, y1), DrawPoint(x0, y0), endArrow)
    }

    fun drawArrowHead(
        canvas: Canvas,
        paint: Paint,
        p0: DrawPoint,
        p1: DrawPoint,
        arrowStyle: ArrowStyle?,
    ) {
        // A null style draws nothing, and a zero-length vector is skipped so the division by
        // length cannot be by zero.
        if (arrowStyle != null) {
            val vector = p1 - p0
            if (!(abs(vector.length() - 0f) < 0.0001f)) {
                val length = vector.length()
                // For p0 (0, 0), p1 (10, 0) and size 2, the vector becomes (2, 0), so each wing is
                // 2 units long.
                vector.x /= length
                vector.y /= length
                vector.x *= arrowStyle.size
                vector.y *= arrowStyle.size
                // Wings are rotated by +/-15 degrees (in radians)
                val wing1 = vector.rotate(0.2617994f).plus(p0)
                canvas.drawLine(p0.x, p0.y, wing1.x, wing1.y, paint)
                val wing2 = vector.rotate(-0.2617994f).plus(p0)
                canvas.drawLine(p0.x, p0.y, wing2.x, wing2.y, paint)
            }
        }
    }
}
