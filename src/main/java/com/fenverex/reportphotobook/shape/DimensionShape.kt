/*
 * Models a dimension annotation between two points, drawn as a line with the same arrow style at
 * both ends and a text label rotated to follow the line at its midpoint. buildSubShapes turns the
 * points and styles into a text shape and a line shape and caches them in subShapes. Drawing,
 * handle drawing and bounds all go through that cache. Each method that moves a point or changes
 * the line colour or width clears the cache, so the next call rebuilds from current values.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.shape.edit.Shape
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.math.abs

@Serializable
@SerialName("Dimension")
data class DimensionShape(
    @SerialName("p0") var p0: DrawPoint = DrawPoint(),
    @SerialName("p1") var p1: DrawPoint = DrawPoint(),
    @SerialName("arrow_style") var arrowStyle: ArrowStyle? = null,
    @SerialName("line_color") var line_color: Int = Color.BLACK,
    @SerialName("line_width") var line_width: Float = 0.1F,
    @SerialName("text") var text: String = "Text",
    @SerialName("text_color") var textColor: Int = Color.BLACK,
    @SerialName("back_color") var backColor: Int = Color.WHITE,
    @SerialName("font_size") var fontSize: Float = 5F
) : Shape() {
    /**
     * Not serialized, so after loading it starts null and is rebuilt on first use.
     */
    @Transient
    var subShapes: Array<Shape>? = null

    /**
     * Returns the text shape first and the line second, so the line is drawn over the label.
     * Coincident points give an empty array that is never cached, so every call recomputes it.
     */
    fun buildSubShapes(): Array<Shape> {
        if (subShapes == null) {
            val x0 = p0.x
            val y0 = p0.y
            val x1 = p1.x
            val y1 = p1.y
            val lineShape = LineShape(x0, y0, x1, y1, line_color, line_width, arrowStyle, arrowStyle)
            val midPoint = (p0 + p1) * 0.5f
            // This is half of p1 - p0; only its direction matters once it is normalised below.
            val dir = (p1 - midPoint)
            if (abs(dir.length() - 0f) < 0.0001f) {
                // Degenerate dimension: nothing to draw, and the result is not cached
                return arrayOf()
            } else {
                val length = dir.length()
                dir.x /= length
                dir.y /= length
                var textDegree: Float //text rotation degree
                // A vertical line skips angle() and gets 90 when pointing down-screen in y, or -90
                // when pointing up.
                if (abs(dir.x - 0f) < 0.0001f) {
                    textDegree = 90f
                    if (dir.y < 0f) {
                        textDegree = -90f
                    }
                } else {
                    // Converts radians to degrees.
                    textDegree = 180f * dir.angle() / Math.PI.toFloat()
                    // Leftward directions are turned by 180 degrees so the label never reads
                    // upside down, then wrapped into 0 to 360; for example 150 becomes -30 and
                    // then 330.
                    if (dir.x > 0) {
                    } else {
                        textDegree -= 180f
                        while (textDegree < 0f) {
                            textDegree += 360f
                        }
                        while (textDegree > 360f) {
                            textDegree -= 360f
                        }
                    }
                }
                // The rotation is passed negated as textAngle.
                val textShape =
                    TextShape(
                        text = text,
                        textColor = textColor,
                        backColor = backColor,
                        fontSize = fontSize,
                        textAngle = -textDegree,
                        textBasis = 1
                    )
                textShape.layoutText(midPoint.toPointF(), 20f, 0.2f)
                subShapes = arrayOf(textShape, lineShape)
            }
        }
        return subShapes!!
    }

    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        buildSubShapes().forEach {
            it.draw(canvas, paint, drawer)
        }
    }

    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        buildSubShapes().forEach {
            it.drawHandles(canvas, paint, drawer)
        }
    }

    /**
     * Starts from an empty rect, so a degenerate dimension reports all-zero bounds.
     */
    override fun getBounds(): RectF {
        val bounds = RectF()
        buildSubShapes().forEach {
            bounds.union(it.getBounds())
        }
        return bounds
    }

    /**
     * Index 0 is p0; any other index maps to p1.
     */
    override fun getCorner(handledCornerIndex: Int): PointF {
        return when (handledCornerIndex) {
            0 -> p0.toPointF()
            else -> p1.toPointF()
        }
    }

    override fun getHandleCount(): Int {
        return 2
    }

    override fun isValid(): Boolean {
        // Valid only when the endpoints are at least 0.0001 apart.
        return !(abs((p1 - p0).length() - 0f) < 0.0001f)
    }

    override fun scaleFrom(anchor: PointF, scaleX: Float, scaleY: Float) {
        val centralPoint = DrawPoint(anchor)

        p0.scaleFrom(centralPoint, scaleX, scaleY)
        p1.scaleFrom(centralPoint, scaleX, scaleY)

        subShapes = null
    }

    override fun moveBy(dx: Float, dy: Float) {
        p0.x += dx
        p0.y += dy
        p1.x += dx
        p1.y += dy

        subShapes = null
    }

    /**
     * Returns the same index, since moving an endpoint never swaps which handle is held.
     */
    override fun resolveHandle(handledCornerIndex: Int, newPosition: PointF): Int {
        when (handledCornerIndex) {
            0 -> p0.set(newPosition)
            else -> p1.set(newPosition)
        }

        subShapes = null

        return handledCornerIndex
    }

    override fun applyLineColor(color: Int) {
        this.line_color = color

        subShapes = null
    }

    /**
     * The value is stored as the line width.
     */
    override fun applyLineWidth(width: Float) {
        this.line_width = width

        subShapes = null
    }

    /**
     * The new instance has no cached sub-shapes and builds its own on first use.
     */
    override fun copy(): Shape {
        return DimensionShape(
            p0.copy(),
            p1.copy(),
            arrowStyle,
            line_color,
            line_width,
            text,
            textColor,
            backColor,
            fontSize
        )
    }
}
