/*
 * Draw tool that drags out a rectangular cloud mark. The press starts a CloudMarkShape with the
 * shared style's colour and width, and each move rebuilds its four corner points from the press
 * point and the finger.
 */
package app.draw.tool

import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.shape.CloudMarkShape
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

class CloudMarkTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "CloudMark"
    var startPoint = PointF()

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        pendingShape = CloudMarkShape().apply {
            line_color = style.color
        }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller, p)
    }

    /**
     * The cloud follows the dragged rectangle. Its corners run clockwise on screen, so the arcs
     * bulge outwards.
     */
    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as CloudMarkShape?)?.run {
            val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
            // A drag with no width or no height (a delta under 1e-4) keeps the previous corners,
            // so a flat cloud is never built. The onDrag call made by onPress ends here.
            if (nowPoint.x.absoluteValue < 1e-4f) return
            if (nowPoint.y.absoluteValue < 1e-4f) return

            // min and max make the corners independent of drag direction: a press at (30, 40) with
            // the finger at (10, 5) gives left 10, top 5, right 30 and bottom 40.
            val left = min(startPoint.x, p.x)
            val top = min(startPoint.y, p.y)
            val right = max(startPoint.x, p.x)
            val bottom = max(startPoint.y, p.y)
            // A new list is assigned on each move rather than editing the old one.
            pts = arrayListOf(
                DrawPoint(left, top), DrawPoint(right, top),
                DrawPoint(right, bottom), DrawPoint(left, bottom))
        }
    }
}
