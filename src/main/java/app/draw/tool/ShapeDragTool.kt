package app.draw.tool

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import app.project.RemoveShapeCommand
import app.project.DrawController
import com.fenverex.reportphotobook.ShapeDrawerBase
import app.project.ToolListItem
import app.shape.edit.Shape

/**
 * Base for tools that build a shape by pressing and dragging. Subclasses create pendingShape in
 * onPress and reshape it in onDrag, while this class maps each touch to drawing coordinates,
 * forwards it, and redraws. pendingShape is drawn as a preview until touch-up, when one final
 * onDrag runs and the shape is kept only if isValid() accepts it. A kept shape is appended to the
 * drawer's list, recorded in history and, when selectsNewShape is set, becomes the selection of
 * the tool named "Select".
 */
abstract class ShapeDragTool(selectsNewShape: Boolean)
    : DrawTool(selectsNewShape) {

    /**
     * The shape being built. It is not in the drawer's list until touch-up accepts it, and both
     * activation and touch-up reset it to null.
     */
    protected var pendingShape: Shape? = null

    abstract fun onPress(controller: DrawController, start: PointF)

    abstract fun onDrag(controller: DrawController, current: PointF)

    override fun onActivate(controller: DrawController, on: Boolean) {
        pendingShape = null
    }

    override fun draw(
        controller: DrawController,
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase
    ) {
        pendingShape?.draw(canvas, paint, drawer)
    }

    override fun onTouchDown(
        controller: DrawController,
        event: MotionEvent
    ): Boolean {
        val pt = controller.toDrawCoords(event.x, event.y)
        onPress(controller, pt)
        controller.invalidateView()
        return true
    }

    override fun onTouchMove(
        controller: DrawController,
        event: MotionEvent
    ): Boolean {
        val pt = controller.toDrawCoords(event.x, event.y)
        onDrag(controller, pt)
        controller.invalidateView()
        return true
    }

    override fun onTouchUp(
        controller: DrawController,
        event: MotionEvent
    ): Boolean {
        val pt = controller.toDrawCoords(event.x, event.y)

        pendingShape?.let {
            // Applies the release point before the validity check, so the check sees the final
            // geometry.
            onDrag(controller, pt)

            if (it.isValid()) {
                controller.drawView.drawer.shapes.add(it)
                controller.history.beginGroup()
                // The new shape is recorded as a RemoveShapeCommand in its own group, after it has
                // been appended.
                controller.history.add(RemoveShapeCommand(it))
                controller.history.endGroup()
                controller.updateUndoRedo()

                // switch to select and activate the shape you just created
                if (selectsNewShape) {
                    (controller.toolList.firstOrNull {
                        (it as ToolListItem).tool?.name == "Select"
                    } as? ToolListItem)?.let {
                        controller.setTool(it)
                        val select = it.tool
                        if (select is SelectTool) {
                            // setTool has already cleared pendingShape, so the shape just added (the
                            // last one) is selected. refreshSubmenu then updates the submenu.
                            select.selected = controller.drawView.drawer.shapes.last()
                            select.refreshSubmenu(controller)
                        }
                    }
                }
            }
        }

        // Cleared on every release, kept or not, so the next press starts with a new shape.
        pendingShape = null
        controller.invalidateView()
        return true
    }
}
