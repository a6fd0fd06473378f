/*
 * Defines a serializable callout: a rectangular text box with a pointed leader running out to a
 * movable anchor point. buildPath maps fixed unit-square point tables into the current bounds,
 * picks the octagon vertex nearest the anchor and joins start, anchor, leader and four base
 * corners into a closed seven-point outline. draw fills that outline, then draws text through a
 * cached TextShape, then strokes the outline over it. Each geometry change (moveBy, scaleFrom,
 * normalizeBounds) clears the cached TextShape so the next draw rebuilds it from the new bounds.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase
import app.shape.edit.Shape
import app.shape.edit.ShapePoints
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.math.absoluteValue

/**
 * The SerialName values here are the JSON keys and the shape's type name, so renaming a property
 * does not change stored data.
 */
@Serializable
@SerialName("Callout")
data class CalloutShape(
    var left: Float = 0f, var top: Float = 0f,
    var right: Float = 0f, var bottom: Float = 0f,
    @SerialName("p0") var point: DrawPoint = DrawPoint(),
    @SerialName("line_color") var lineColor: Int = Color.BLACK,
    @SerialName("line_width") var lineWidth: Float = 0.1f,
    var text: String = "Text",
    @SerialName("text_color") var textColor: Int = Color.BLACK,
    @SerialName("back_color") var backColor: Int = Color.WHITE,
    @SerialName("font_size") var fontSize: Float = 5f,
) : Shape() {

    @Transient
    var textShape: TextShape? = null

    /**
     * Handles 0 to 3 are the base-class corners and handle 4 is the anchor, matching getCorner and
     * resolveHandle.
     */
    override fun getHandleCount() = 5
    override fun getBounds() = RectF(left, top, right, bottom)
    /**
     * A shape whose width or height is within 0.0001 of zero is rejected.
     */
    override fun isValid() = !((right - left - 0f).absoluteValue < 0.0001f) && !((bottom - top - 0f).absoluteValue < 0.0001f)
    /**
     * point.copy() keeps the copy from sharing the mutable anchor; the cached textShape is not
     * carried over.
     */
    override fun copy() = CalloutShape(left, top, right, bottom, point.copy(), lineColor, lineWidth, text, textColor, backColor, fontSize)

    override fun toString() =
        "CalloutShape(left=$left, top=$top, right=$right, bottom=$bottom, p0=$point, line_color=$lineColor, " +
            "line_width=$lineWidth, text=$text, text_color=$textColor, back_color=$backColor, font_size=$fontSize)"

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // callout drawing
    //
    /////////////////////////////////////////////////////////////////////////////////////
    fun buildPath(): Path {
        // build 7 points callout shape
        // order: start, anchor, leader, base*4, then start again
        val p = FloatArray(8 * 2)

        // n ends as the index of the nearest octagon vertex; the strict comparison keeps the
        // earliest index on a tie.
        var n = 0
        var nearest = Float.MAX_VALUE
        for (i in ShapePoints.octagonSmall.indices) {    // find octagon point nearest to the anchor
            val p0 = mapPoint(ShapePoints.octagonSmall[i])
            val distance = point.minus(p0).length()
            if (nearest > distance) { nearest = distance; n = i }
        }
        // The parity of n selects which square table and walking direction the four base corners
        // use.
        if ((n and 1) == 0) {
            val p0 = mapPoint(ShapePoints.octagonSmall[n])
            p[0] = p0.x; p[14] = p0.x; p[1] = p0.y; p[15] = p0.y // start point, repeated at the end
            p[2] = point.x; p[3] = point.y // anchor points
            val p1 = mapPoint(ShapePoints.octagonLarge[n])
            p[4] = p1.x; p[5] = p1.y // leader points

            for (j in 0 until 4) {
                // The mask wraps the index into 0 to 3; for n = 2 the corners come out in order 1,
                // 2, 3, 0.
                val h = (n/2 + j) and 3
                val pt = mapPoint(ShapePoints.squareReversed[h])
                p[6 + j * 2] = pt.x; p[6 + j * 2 + 1] = pt.y // base points
            }
        }
        else {
            val p0 = mapPoint(ShapePoints.octagonSmall[n])
            p[0] = p0.x; p[14] = p0.x; p[1] = p0.y; p[15] = p0.y
            p[2] = point.x; p[3] = point.y
            val p1 = mapPoint(ShapePoints.octagonLarge[n])
            p[4] = p1.x; p[5] = p1.y
            for (j in 0 until 4) {
                // Adding 4 keeps the value positive before masking; for n = 3 this gives 1, 0, 3,
                // 2.
                val h = (n/2 + 4 - j) and 3
                val pt = mapPoint(ShapePoints.square[h])
                p[6 + j * 2] = pt.x; p[6 + j * 2 + 1] = pt.y
            }
        }

        // Coordinates are multiplied by 10 here, and draw scales the canvas by 0.1 to return to
        // shape units.
        val path = Path()
        path.moveTo(p[0] * 10f, p[1] * 10f)
        // Only points 0 to 6 become path vertices; close() supplies the segment back to the start.
        for (i in 1 until 7) {
            path.lineTo(p[i * 2] * 10f, p[i * 2 + 1] * 10f)
        }
        path.close()
        return path
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //
    // basic operations
    //
    /////////////////////////////////////////////////////////////////////////////////////
    fun normalizeBounds() {
        // Swapping here lets scaleFrom accept negative factors: left = 30, right = 10 becomes left
        // = 10, right = 30.
        if (left > right) { val t = left; left = right; right = t }
        if (top > bottom) { val t = top; top = bottom; bottom = t }
        textShape = null
    }

    fun mapPoint(t: DrawPoint): DrawPoint {
        // This is linear interpolation, so t.x = 0 gives left and t.x = 1 gives right; with left =
        // 10, right = 30, t.x = 0.25 gives 15.
        val x = right * t.x + (1f - t.x) * left
        val y = bottom * t.y + (1f - t.y) * top
        return DrawPoint(x, y)
    }

    override fun moveBy(dx: Float, dy: Float) {
        left += dx; right += dx
        top += dy; bottom += dy
        // The anchor is moved with the box so the leader keeps its shape.
        point.x += dx; point.y += dy
        textShape = null
    }

    override fun scaleFrom(anchor: PointF, scaleX: Float, scaleY: Float) {
        // A zero factor would collapse the box into a line, which isValid would reject, so the
        // call does nothing instead.
        if ((scaleX - 0f).absoluteValue < 0.0001f || (scaleY - 0f).absoluteValue < 0.0001f) return
        left = anchor.x + scaleX * (left - anchor.x); top = anchor.y + scaleY * (top - anchor.y)
        right = anchor.x + scaleX * (right - anchor.x); bottom = anchor.y + scaleY * (bottom - anchor.y)
        normalizeBounds()
        textShape = null
    }

    override fun getCorner(index: Int): PointF {
        return if (index < 4) super.getCorner(index) else point.toPointF()
    }

    override fun resolveHandle(index: Int, p: PointF): Int {
        // Dragging the anchor replaces point with a new DrawPoint, and the handle index is
        // returned unchanged.
        return if (index < 4) super.resolveHandle(index, p) else { point = DrawPoint(p); index }
    }


    /////////////////////////////////////////////////////////////////////////////////////
    //
    // draw
    //
    /////////////////////////////////////////////////////////////////////////////////////
    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        val p = buildPath()

        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        // Width is scaled by 10 to match the path's coordinates; lineWidth 0.1 becomes 1.0 there
        // and 0.1 after the canvas scale.
        paint.strokeWidth = lineWidth * 10f
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = backColor
        // save and restore keep the 0.1 scale from reaching the text drawn next.
        canvas.save(); canvas.scale(0.1f, 0.1f); canvas.drawPath(p, paint); canvas.restore()

        if (textShape == null) textShape = TextShape(left, top, right, bottom, text, textColor, 0, fontSize)
        textShape!!.draw(canvas, paint, drawer)

        // The outline is stroked last so it lies on top of both the fill and the text.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = lineWidth * 10f
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = lineColor
        canvas.save(); canvas.scale(0.1f, 0.1f); canvas.drawPath(p, paint); canvas.restore()
    }

    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        val p = buildPath()

        paint.pathEffect = null
        // The colour is not set here, so the path is drawn in whatever colour the paint already
        // holds.
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = lineWidth * 10f
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.ROUND
        canvas.save(); canvas.scale(0.1f, 0.1f); canvas.drawPath(p, paint); canvas.restore()
    }
    /**
     * The cached textShape is kept because TextShape is built without the line width.
     */
    override fun applyLineWidth(width: Float) {
        lineWidth = width
    }
    override fun applyLineColor(color: Int) {
        lineColor = color
    }
}
