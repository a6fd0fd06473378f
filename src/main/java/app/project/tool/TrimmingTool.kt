/*
 * Touch tool for the trimming rectangle. onTouchDown records the press point and the centre at
 * that moment. onTouchMove and onTouchUp set the centre to that start plus the drag, and onCommand
 * handles the submenu tags. Every change goes through setTrimming, which clamps the values and
 * redraws.
 */
package app.project.tool

import android.graphics.PointF
import android.view.MotionEvent
import app.draw.tool.DrawTool
import app.project.DrawController
import com.fenverex.reportphotobook.R

/**
 * Moves and scales the trimming rectangle that the ShapeEditView holds: a drag moves its centre,
 * the submenu buttons shrink, enlarge and reset it. Centre and scale are fractions of the picture,
 * so the rectangle always stays inside it.
 */
class TrimmingTool(selectsNewShape: Boolean = false) : DrawTool(selectsNewShape) {
    override val name: String
        get() = "Trimming"

    override val layoutId: Int
        get() = R.layout.submenu_tool_trimming

    /**
     * Null outside a drag, so move events that have no preceding down are refused.
     */
    private var dragStart: PointF? = null
    private var startCenter = PointF()

    override fun onTouchDown(controller: DrawController, event: MotionEvent): Boolean {
        dragStart = controller.toDrawCoords(event.x, event.y, false)
        // A copy, so later changes to trimmingCenter do not shift the drag's origin.
        startCenter = PointF(controller.drawView.trimmingCenter.x, controller.drawView.trimmingCenter.y)
        return true
    }

    override fun onTouchMove(controller: DrawController, event: MotionEvent): Boolean {
        val start = dragStart ?: return false
        val p = controller.toDrawCoords(event.x, event.y, false)
        // The drag is measured in base units and turned into picture fractions.
        val dx = controller.toImageLength(p.x - start.x, true)
        val dy = controller.toImageLength(p.y - start.y, false)
        // Each move sets the centre afresh from the start: a start of 0.5 and a drag worth 0.1
        // give 0.6, however many moves came before.
        setTrimming(controller, startCenter.x + dx, startCenter.y + dy, controller.drawView.trimmingScale)
        return true
    }

    override fun onTouchUp(controller: DrawController, event: MotionEvent): Boolean {
        // The final point is applied before the drag ends.
        onTouchMove(controller, event)
        dragStart = null
        return true
    }

    override fun onCommand(controller: DrawController, command: String): Boolean {
        val view = controller.drawView
        // Example: zooming in turns scale 1 into 0.8, then 0.64. trimmingOut divides by 0.8, so
        // 0.8 goes back to 1.
        when (command) {
            "trimmingIn" -> setTrimming(controller, view.trimmingCenter.x, view.trimmingCenter.y, view.trimmingScale * 0.8f)
            "trimmingOut" -> setTrimming(controller, view.trimmingCenter.x, view.trimmingCenter.y, view.trimmingScale / 0.8f)
            "trimmingReset" -> setTrimming(controller, 0.5f, 0.5f, 1f)
            else -> return false
        }
        return true
    }

    /**
     * Scale is kept within 0.1..1 and the centre within half a scale of each edge.
     */
    private fun setTrimming(controller: DrawController, x: Float, y: Float, scale: Float) {
        val view = controller.drawView
        // Example: scale 0.4 and x 0.9 give half 0.2, so x becomes 0.8. At scale 1 the centre is
        // always 0.5.
        val s = scale.coerceIn(0.1f, 1f)
        val half = s / 2f
        view.trimmingScale = s
        view.trimmingCenter = PointF(x.coerceIn(half, 1f - half), y.coerceIn(half, 1f - half))
        controller.invalidateView()
    }
}
