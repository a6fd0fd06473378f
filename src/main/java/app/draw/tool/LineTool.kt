/*
 * Draws a straight line from the press point to the pointer. A template shape holds the arrow
 * settings, which the "property" submenu command opens in the line dialog. Each press copies those
 * arrows into a new LineShape with the current style color and width, and drags update its far
 * endpoint.
 */
package app.draw.tool

import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.LineShape
import app.shape.edit.LineShapeEditor
import kotlin.math.absoluteValue

class LineTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Line"
    override val layoutId: Int
        get() = R.layout.submenu_tool_line
    val shape = LineShape()
    var startPoint = PointF()

    override fun refreshSubmenu(dc: DrawController) {
        // The property button is shown whenever the submenu is refreshed.
        setVisibility(dc, "property", true)
    }

    override fun onCommand(dc: DrawController, cmd: String): Boolean {
        when(cmd)
        {
            "property"->{
                LineShapeEditor.showLineDialog(dc,shape, null, null)
                return true}
        }
        // Only "property" is handled with true; every other command returns false.
        return false
    }

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        pendingShape = LineShape().apply {
            startArrow = shape.startArrow
            endArrow = shape.endArrow
            line_color = style.color
        }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller, p)
    }

    override fun onDrag(controller: DrawController, p: PointF) {
        val line = (pendingShape as LineShape?) ?: return
        val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
        // Only a move under 1e-4 on both axes is ignored. A drag from (0,0) to (20,0) is accepted,
        // so horizontal and vertical lines work.
        if (nowPoint.x.absoluteValue < 1e-4f && nowPoint.y.absoluteValue < 1e-4f) return
        val x0 = startPoint.x
        val y0 = startPoint.y
        val x1 = p.x
        val y1 = p.y
        // Endpoints are not reordered: x0,y0 is the press point and x1,y1 the pointer.
        line.x0 = x0
        line.y0 = y0
        line.x1 = x1
        line.y1 = y1
    }


}
