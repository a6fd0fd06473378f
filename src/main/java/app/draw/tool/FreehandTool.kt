/*
 * Records a freehand stroke. A press creates a PolylineShape with the current style color and
 * stroke width, then calls onDrag so the first point is stored immediately. Each later drag
 * appends the pointer as a DrawPoint unless it coincides with the last stored point.
 */
package app.draw.tool

import android.graphics.PointF
import android.util.Log
import app.project.DrawController
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.shape.PolylineShape
import kotlin.math.absoluteValue
import kotlin.math.hypot

class FreehandTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Freehand"

    override fun onPress(controller: DrawController, p: PointF) {
        pendingShape = PolylineShape().apply {
            line_color = style.color }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller,p)
        Log.d("PolylineTool","editShape")
    }
    override fun onDrag(controller: DrawController, p: PointF) {
        // A drag with no pending polyline, such as one without a press, does nothing.
        val oldPath = (pendingShape as PolylineShape?) ?: return
        if (oldPath.pts.size == 0) {
            oldPath.pts.add(DrawPoint(p))
        } else {
            val lastPt = oldPath.pts.getOrNull(oldPath.pts.size - 1) ?: return
            val lastPtF = lastPt.toPointF()

            // skip points that coincide with the last one
            val ds = PointF(lastPtF.x - p.x, lastPtF.y - p.y)
            // hypot is never negative, so absoluteValue has no effect. For example, last (5,5) and
            // new (5,5.00005) are 5e-5 apart, and the new point is dropped.
            if (hypot(ds.x.toDouble(),ds.y.toDouble()).toFloat().absoluteValue < 1e-4f) return
            else oldPath.pts.add(DrawPoint(p))
        }

    }


}
