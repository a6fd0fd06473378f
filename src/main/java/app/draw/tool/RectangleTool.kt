/*
 * Drags out a rectangle with no template or saved settings. A press creates a RectangleShape with
 * the current style color and stroke width. Drags write its corners from the press point to the
 * pointer, then call normalize().
 */
package app.draw.tool

import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.shape.RectangleShape
import kotlin.math.absoluteValue

class RectangleTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Rectangle"
    var startPoint = PointF()

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        pendingShape = RectangleShape().apply {
            lineColor = style.color
        }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller, p)
    }

    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as RectangleShape?)?.run {
            val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
            // A move under 1e-4 on either axis keeps the previous corners. The first call from
            // onPress always stops here.
            if (nowPoint.x.absoluteValue < 1e-4f) return
            if (nowPoint.y.absoluteValue < 1e-4f) return

            val left = startPoint.x
            val top = startPoint.y
            val right = p.x
            val bottom = p.y

            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom
            // Before this call, left exceeds right when the drag goes left, and top exceeds bottom
            // when it goes up.
            normalize()
        }
    }


}
