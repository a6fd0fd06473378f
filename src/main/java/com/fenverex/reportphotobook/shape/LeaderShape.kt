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
    @SerialName("p0") var p0: DrawPoint = DrawPoint(),
    @SerialName("p1") var p1: DrawPoint = DrawPoint(),
    @SerialName("start_arrow") var start_arrow: ArrowStyle? = null,
    @SerialName("line_color") var line_color: Int = Color.BLACK,
    @SerialName("line_width") var line_width: Float = 0.1f,
    @SerialName("text") var text: String = "Text",
    @SerialName("text_width") var text_width: Float = 40f,
    @SerialName("text_color") var text_color: Int = Color.BLACK,
    @SerialName("back_color") var back_color: Int = Color.WHITE,
    @SerialName("font_size") var font_size: Float = 5f,

    ) : Shape() {
    @Transient
    private var subShapes: Array<Shape>? = null

    override fun copy(): Shape = LeaderShape(
        p0, p1, start_arrow,
        line_color, line_width, text, text_width, text_color, back_color, font_size
    )

    override fun draw(canvas: Canvas, paint: Paint, app: ShapeDrawerBase) {
        buildSubShapes().forEach { it.draw(canvas, paint, app) }
    }

    override fun drawHandles(canvas: Canvas, paint: Paint, app: ShapeDrawerBase) {
        buildSubShapes().forEach { it.drawHandles(canvas, paint, app) }
    }

    override fun getBounds(): RectF =
        buildSubShapes().map { it.getBounds() }.fold(RectF()) { union, b -> union.apply { union(b) } }

    override fun getCorner(handle: Int): PointF =
        when (handle) {
            0 -> p0.toPointF()
            1 -> p1.toPointF()
            else -> PointF(p1.x + text_width, p1.y)
        }

    override fun getHandleCount() = 3

    override fun isValid(): Boolean {
        val lineLength = p1.subtract(p0)
        // A zero-length leader, within 0.0001, is rejected.
        return !(abs(lineLength.length() - 0f) < 0.0001f)
    }

    override fun moveBy(dx: Float, dy: Float) {
        p0.x += dx; p0.y += dy
        p1.x += dx; p1.y += dy
        subShapes = null
    }

    // 핸들에 따라 리더선의 시작점, 끝점 또는 수평선 문자의 길이를 변경
    override fun resolveHandle(handle: Int, point: PointF): Int {
        when (handle) {
            0 -> p0.set(point)
            1 -> p1.set(point)
            else -> { p1.y = point.y; text_width = point.x - p1.x }
        }
        subShapes = null
        return handle
    }

    override fun scaleFrom(anchor: PointF, scaleX: Float, scaleY: Float) {
        val basePoint = DrawPoint(anchor)
        p0.scale(basePoint, scaleX, scaleY)
        p1.scale(basePoint, scaleX, scaleY)
        subShapes = null
    }

    override fun setScale(scale: Float) {
        line_width = scale
        subShapes = null
    }

    override fun setHandle(handle: Int) {
        line_color = handle
        subShapes = null
    }

    /**
     * Builds the leader line, the horizontal guide and the label once, and caches them until a
     * mutator clears subShapes. For example, p1=(10,20) with text_width=-40 puts the guide end at
     * (-30,20), and the label is laid out from there 40 wide with alignment 0.
     */
    private fun buildSubShapes(): Array<Shape> {
        if (subShapes == null) {
            val line: Shape = LineShape(
                p0.x, p0.y, p1.x, p1.y,
                line_color, line_width, start_arrow, null
            )
            // 문자가 선의 좌측에 있느냐 우측에 있느냐에 따라서 정렬을 조정
            val alignment = if (text_width < 0) 0 else 2
            val start = PointF(p1.x + text_width, p1.y)
            val label = TextShape(text = text, textSize = font_size, lineColor = text_color,
                backColor = back_color, alignment = alignment)
            val guide: Shape = LineShape(p1.x, p1.y, start.x, start.y,
                line_color, line_width, null, null)

            label.layoutText(start, abs(text_width), 0f)
            // Draw order follows this array, so the label is painted first and both lines land on
            // top of it.
            subShapes = arrayOf(label, line, guide)
        }
        return subShapes!!
    }
}
