/*
 * Draws a serializable leader annotation made of a line from startPoint to endPoint, a horizontal
 * guide running textWidth from endPoint, and a text label laid along that guide. Drawing, handle
 * drawing and bounds all go through three child shapes, which buildSubShapes creates lazily and
 * caches in subShapes. Each overridden mutator clears that cache, so the next call rebuilds it.
 * Handles 0 and 1 are the two line ends, and handle 2 is the guide end, whose x sets textWidth.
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
@SerialName("Leader")
data class LeaderShape(
    @SerialName("p0") var startPoint: DrawPoint = DrawPoint(),
    @SerialName("p1") var endPoint: DrawPoint = DrawPoint(),
    @SerialName("start_arrow") var startArrow: ArrowStyle? = null,
    @SerialName("line_color") var line_color: Int = Color.BLACK,
    @SerialName("line_width") var line_width: Float = 0.1f,
    @SerialName("text") var text: String = "Text",
    @SerialName("text_width") var textWidth: Float = 40f,
    @SerialName("text_color") var textColor: Int = Color.BLACK,
    @SerialName("back_color") var backColor: Int = Color.WHITE,
    @SerialName("font_size") var fontSize: Float = 5f,

    ) : Shape() {
    /**
     * Not serialized; null means the child shapes are stale and must be rebuilt on next use.
     */
    @Transient
    var subShapes: Array<Shape>? = null

    /**
     * The points get fresh copies, but startArrow is passed as-is; the cache is not carried over,
     * so the copy rebuilds its own children.
     */
    override fun copy(): Shape = LeaderShape(
        startPoint.copy(), endPoint.copy(), startArrow,
        line_color, line_width, text, textWidth, textColor, backColor, fontSize
    )

    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        buildSubShapes().forEach { it.draw(canvas, paint, drawer) }
    }

    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        buildSubShapes().forEach { it.drawHandles(canvas, paint, drawer) }
    }

    /**
     * Unions the bounds of the label, line and guide; RectF.union replaces the empty starting
     * rectangle with the first non-empty child bounds.
     */
    override fun getBounds(): RectF =
        buildSubShapes().map { it.getBounds() }.fold(RectF()) { union, b -> union.apply { union(b) } }

    /**
     * Handle 2 sits at the guide end, for example endPoint (10,20) with textWidth 40 gives
     * (50,20).
     */
    override fun getCorner(handle: Int): PointF =
        when (handle) {
            0 -> startPoint.toPointF()
            1 -> endPoint.toPointF()
            else -> PointF(endPoint.x + textWidth, endPoint.y)
        }

    override fun getHandleCount() = 3

    /**
     * Only the leader line length counts; a zero textWidth still leaves the shape valid.
     */
    override fun isValid(): Boolean {
        val lineLength = endPoint.minus(startPoint)
        return !(abs(lineLength.length() - 0f) < 0.0001f)
    }

    override fun moveBy(dx: Float, dy: Float) {
        startPoint.x += dx; startPoint.y += dy
        endPoint.x += dx; endPoint.y += dy
        subShapes = null
    }

    // 핸들에 따라 리더선의 시작점, 끝점 또는 수평선 문자의 길이를 변경
    override fun resolveHandle(handle: Int, point: PointF): Int {
        // For handle 2, endPoint.x 10 and a pointer at x -30 give textWidth -40, which flips the
        // label to the left side.
        when (handle) {
            0 -> startPoint.set(point)
            1 -> endPoint.set(point)
            else -> { endPoint.y = point.y; textWidth = point.x - endPoint.x }
        }
        subShapes = null
        return handle
    }

    /**
     * Only the two points scale; textWidth and fontSize keep their values, so the label size is
     * unchanged.
     */
    override fun scaleFrom(anchor: PointF, scaleX: Float, scaleY: Float) {
        val basePoint = DrawPoint(anchor)
        startPoint.scaleFrom(basePoint, scaleX, scaleY)
        endPoint.scaleFrom(basePoint, scaleX, scaleY)
        subShapes = null
    }

    override fun applyLineWidth(width: Float) {
        line_width = width
        subShapes = null
    }

    override fun applyLineColor(color: Int) {
        line_color = color
        subShapes = null
    }

    /**
     * Builds the leader line, the horizontal guide and the label once, and caches them until a
     * mutator clears subShapes. For example, endPoint=(10,20) with textWidth=-40 puts the guide end at
     * (-30,20), and the label is laid out from there 40 wide with alignment 0.
     */
    fun buildSubShapes(): Array<Shape> {
        if (subShapes == null) {
            val line: Shape = LineShape(
                startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                line_color, line_width, startArrow, null
            )
            // 문자가 선의 좌측에 있느냐 우측에 있느냐에 따라서 정렬을 조정
            val alignment = if (textWidth < 0) 0 else 2
            val start = PointF(endPoint.x + textWidth, endPoint.y)
            val label = TextShape(text = text, fontSize = fontSize, textColor = textColor,
                backColor = backColor, textBasis = alignment)
            val guide: Shape = LineShape(endPoint.x, endPoint.y, start.x, start.y,
                line_color, line_width, null, null)

            label.layoutText(start, abs(textWidth), 0f)
            // Array order is draw order, so both lines are painted over the label.
            subShapes = arrayOf(label, line, guide)
        }
        return subShapes!!
    }
}
