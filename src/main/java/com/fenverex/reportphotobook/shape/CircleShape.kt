/*
 * Stores an axis-aligned ellipse as a center, a horizontal radius and a flatness ratio, and
 * serializes it under the name "Circle". getBounds turns these fields into a rectangle, which
 * drawHandles strokes and scaleFrom transforms before writing the fields back. draw only sets the
 * paint color and then relies on drawHandles for the outline.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.shape.edit.Shape
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Circle")
data class CircleShape(
    var x0: Float = 0f,
    var y0: Float = 0f,
    var radius: Float = 0f,
    var flatness: Float = 1f,
    @SerialName("line_color")
    var line_color: Int = Color.BLACK,
    @SerialName("line_width")
    var line_width: Float = 0.1f,
) : Shape() {
    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        paint.pathEffect = null
        paint.color = line_color
        drawHandles(canvas, paint, drawer)
    }


    // Values closer to zero than 0.0001 count as zero
    override fun isValid(): Boolean {
        if (Math.abs(radius - 0f) < 0.0001f)
            return false
        if (Math.abs(flatness - 0f) < 0.0001f)
            return false
        return true
    }

    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = line_width
        canvas.drawOval(this.getBounds(), paint)
    }

    /**
     * The vertical half-height is radius times flatness, so radius 2 with flatness 0.5 gives
     * bounds from y0-1 to y0+1.
     */
    override fun getBounds(): RectF {
        val sy = radius * flatness
        return RectF(x0 - radius, y0 - sy, x0 + radius, y0 + sy)
    }

    override fun moveBy(x: Float, y: Float) {
        x0 += x
        y0 += y
    }

    override fun applyLineColor(color: Int) {
        line_color = color
    }

    override fun applyLineWidth(width: Float) {
        line_width = width
    }

    override fun scaleFrom(anchor: PointF, sx: Float, sy: Float) {
        // A near-zero factor on either axis leaves the shape unchanged instead of collapsing it.
        if (Math.abs(sx - 0f) < 0.0001f || Math.abs(sy - 0f) < 0.0001f)
            return
        val b = this.getBounds()
        // Edges are taken relative to the anchor and scaled, and the anchor is added back to the
        // center below; center (10,0), radius 2, flatness 1, anchor (0,0), sx 2, sy 1 gives center
        // (20,0), radius 4, flatness 0.5.
        b.set(
            (b.left - anchor.x) * sx, (b.top - anchor.y) * sy,
            (b.right - anchor.x) * sx, (b.bottom - anchor.y) * sy
        )
        x0 = b.centerX() + anchor.x
        y0 = b.centerY() + anchor.y
        radius = Math.abs(b.width() / 2)
        // A near-zero new radius keeps the old flatness, so the height-to-width ratio is never
        // taken over a zero width.
        if (Math.abs(radius - 0f) < 0.0001f)
            return
        flatness = Math.abs(b.height() / b.width())
    }

    override fun copy(): Shape {
        // Arguments follow the constructor order, so the new shape is an independent instance with
        // the same geometry and style.
        return CircleShape(x0, y0, radius, flatness, line_color, line_width)
    }


}
