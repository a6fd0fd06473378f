/*
 * Draw tool that drags out an ellipse stored as a centre, a radius and a flatness. The press
 * starts a CircleShape with the shared style's colour and width, and every move recomputes it from
 * the press point and the finger.
 */
package app.draw.tool

import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.shape.CircleShape
import kotlin.math.absoluteValue

class CircleTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Circle"
    var startPoint = PointF()

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        pendingShape = CircleShape().apply {
            line_color = style.color
        }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller, p)
    }

    /**
     * The press point and the current point are opposite corners of the ellipse's bounds.
     */
    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as CircleShape?)?.run {
            val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
            // A move where either delta is under 1e-4 is ignored, so the shape keeps its last
            // values and the flatness division never divides by zero. The onDrag call made by
            // onPress always stops here.
            if (nowPoint.x.absoluteValue < 1e-4f) return
            if (nowPoint.y.absoluteValue < 1e-4f) return

            // For example, a press at (0, 0) with the finger at (20, 10) gives centre (10, 5),
            // radius 10 and flatness 0.5. The radius follows the horizontal extent, and flatness
            // scales it vertically.
            x0 = (startPoint.x + p.x) / 2f
            y0 = (startPoint.y + p.y) / 2f
            radius = nowPoint.x.absoluteValue / 2f
            flatness = nowPoint.y.absoluteValue / nowPoint.x.absoluteValue
        }
    }
}
