/*
 * Lets the user drag out a rectangular filter area. Turning the tool on loads the saved filter
 * size from the "filter_tool" preferences into a template shape and opens the filter dialog on it.
 * Each press starts a new pending FilterShape that copies the template's size. Drags then write
 * its corners from the press point to the pointer.
 */
package app.draw.tool

import android.content.Context.MODE_PRIVATE
import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.shape.FilterShape
import app.shape.edit.FilterShapeDialog
import app.shape.edit.Shape
import kotlin.math.absoluteValue

class FilterTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Filter"

    override fun onActivate(controller: DrawController, on: Boolean) {
        super.onActivate(controller, on)
        if (on) {
            // The default is 1 when nothing is saved. The value goes into the template, so only
            // shapes created after this point get it.
            shape.filterSize = controller.context.getSharedPreferences("filter_tool", MODE_PRIVATE)
                .getFloat("filter_size", 1f)
            FilterShapeDialog.showFilterDialog(controller, shape, ::onUpdateShape, null)
        }
    }
    /**
     * Template shared with the filter dialog; its filterSize is copied into every new pending
     * shape.
     */
    val shape = FilterShape()
    var startPoint = PointF()

    // Called by the editor; the next shape takes the tool's current filter size
    fun onUpdateShape(controller: DrawController, newShape: Shape, oldShape: Shape?) {
        pendingShape = FilterShape(filterSize = shape.filterSize)
    }

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p
        pendingShape = FilterShape(filterSize = shape.filterSize)
        // At the press point the offset is zero, so onDrag returns at once and the new shape keeps
        // its default bounds until the pointer moves.
        onDrag(controller, p)
    }

    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as FilterShape?)?.run {
            val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
            // Both axes must move at least 1e-4. A drag from (10,10) to (50,10) is skipped and
            // leaves the previous corners.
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
            normalize()
        }
    }


}
