/*
 * Holds a serializable axis-aligned rectangle with an outline color and stroke width, and draws it
 * as a stroked outline on an Android Canvas. Edits such as scaling around a point, moving and
 * recoloring change its four edges or style in place. The normalize step runs after construction
 * and after scaling, so the edges stay ordered with left <= right and top <= bottom.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.fenverex.reportphotobook.ShapeDrawerBase
import app.shape.edit.Shape
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
@SerialName("Rectangle")
data class RectangleShape(
    var left: Float = 0.0f,
    var top: Float = 0.0f,
    var right: Float = 0.0f,
    var bottom: Float = 0.0f,

    @SerialName("line_color")
    var lineColor: Int = Color.BLACK,
    @SerialName("line_width")
    var lineWidth: Float = 0.1f,
) : Shape() {
    /**
     * Constructor arguments may come in any order; RectangleShape(10f, 0f, 2f, 5f) ends with left
     * 2 and right 10.
     */
    init {
        normalize()
    }

    override fun copy(): Shape {
        return RectangleShape(left, top, right, bottom, lineColor, lineWidth)
    }

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        // Only the dash effect and color are set here; the stroke itself comes from drawHandles,
        // so both use the same outline.
        paint.pathEffect = null
        paint.color = lineColor
        drawHandles(canvas, paint, drawer)
    }

    override fun drawHandles(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        canvas.drawRect(left,top, right, bottom, paint)
    }

    override fun getBounds(): RectF {
        return RectF(left, top, right, bottom)
    }

    override fun isValid(): Boolean {
        // Width or height within 1e-4 of zero makes the rectangle invalid, e.g. left 3 and right
        // 3.00005.
        return !(abs(right - left - 0.0f) < 1e-4f) &&
                !(abs(bottom - top - 0.0f) < 1e-4f)
    }

    override fun scaleFrom(src: PointF, scaleX: Float, scaleY: Float) {
        // A scale factor within 1e-4 of zero leaves the shape unchanged.
        if (abs(scaleX - 0.0f) < 1e-4f) return
        if (abs(scaleY - 0.0f) < 1e-4f) return
        left = src.x + (left - src.x) * scaleX
        top = src.y + (top - src.y) * scaleY
        right = src.x + (right - src.x) * scaleX
        bottom = src.y + (bottom - src.y) * scaleY

        // A negative scale flips the edges: with src (0,0), scaleX -2, left 1 and right 3 become
        // -2 and -6, then swap to -6 and -2.
        normalize()
    }

    override fun moveBy(dx: Float, dy: Float) {
        // Equal shifts keep the edge order, so no normalize is needed.
        left += dx
        right += dx
        top += dy
        bottom += dy
    }

    override fun applyLineColor(color: Int) {
        lineColor = color
    }
    
    override fun applyLineWidth(width: Float) {
        this.lineWidth = width
    }

    // Swaps edges so that left <= right and top <= bottom.
    fun normalize() {
        if (left > right) {
            val temp = right
            right = left
            left = temp
        }
        if (top > bottom) {
            val temp = bottom
            bottom = top
            top = temp
        }
    }
}
