/*
 * Lets the user pick one shape on the canvas, then move it, drag its handles, or run delete,
 * z-order and property commands on it. A touch-down first checks the handles of the current
 * selection. If none is hit, it hit-tests the shapes from last to first by drawing each one into
 * an offscreen bitmap, and the result sets dragMode. The first touch-move swaps the selected shape
 * for a copy and moves that copy; touch-up applies the last step and clears editCopy. Colour,
 * width and property edits also build copies that replace the selection through onUpdateShape, and
 * list changes are recorded in controller.history inside begin/end groups.
 */
package app.draw.tool

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import app.project.AddShapeCommand
import app.project.RemoveShapeCommand
import app.shape.edit.EditorRegistry
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeDrawerBase
import app.shape.edit.Shape

class SelectTool(
    selectsNewShape: Boolean = false
) : DrawTool(selectsNewShape) {

    /**
     * NONE means no gesture, DRAG_HANDLE moves the corner at handleIndex, and DRAG_SHAPE moves the
     * whole shape. onTouchDown sets it and onTouchUp resets it; while it is not NONE, draw() hides
     * the handles.
     */
    enum class DragMode { NONE, DRAG_HANDLE, DRAG_SHAPE }

    /**
     * ShapeDragTool finds this tool in controller.toolList by this exact string, so changing it
     * stops new shapes being selected automatically.
     */
    override val name = "Select"

    override val layoutId: Int
        get() = R.layout.submenu_tool_select

    /**
     * Public so that ShapeDragTool can select a shape it has just added; change it only together
     * with a redraw and refreshSubmenu.
     */
    var selected: Shape? = null

    /**
     * Holds -1 when no handle is grabbed; otherwise it holds the value last returned by
     * resolveHandle.
     */
    private var handleIndex: Int = -1
    /**
     * The reference point in drawing coordinates: the grabbed corner for a handle drag, or the
     * previous touch for a shape drag.
     */
    private var dragOrigin = PointF()
    private var dragMode: DragMode = DragMode.NONE

    /**
     * Non-null from the first move of a gesture until touch-up; it is the copy being moved, and
     * originalShape holds the shape it replaced.
     */
    private var editCopy: Shape? = null
    private var originalShape: Shape? = null

    /**
     * Clears the selection and all drag state. When switched on, it returns before redrawing.
     */
    override fun onActivate(controller: DrawController, on: Boolean) {
        dragMode = DragMode.NONE
        handleIndex = -1
        selected = null
        editCopy = null
        originalShape = null

        if (on)
            return

        controller.invalidateView()
    }

    override fun draw(
        controller: DrawController,
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase
    ) {
        val shape = selected ?: return
        // Handles are drawn only while idle, so they do not lag behind a shape that is being
        // moved.
        if (dragMode != DragMode.NONE) return

        canvas.save()

        val handleCount = shape.getHandleCount()
        // Circle radius; onTouchDown uses the same 4f as the half-width of its square hit area, so
        // the two values must change together.
        val handleSize = 4f

        paint.strokeWidth = 1f
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.SQUARE

        for (i in 0 until handleCount) {
            val p = shape.getCorner(i)

            // fill
            paint.style = Paint.Style.FILL
            paint.color = ShapeColors.translucentWhite
            canvas.drawCircle(p.x, p.y, handleSize, paint)

            // outline
            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawCircle(p.x, p.y, handleSize, paint)
        }

        canvas.restore()
    }

    override fun refreshSubmenu(controller: DrawController) {

        // delete
        setVisibility(controller, "delete", selected != null)

        // move z-order
        setVisibility(controller, "toTopMost", selected != null)
        setVisibility(controller, "toBottomMost", selected != null)

        // properties
        val shape = selected;
        // Shown only if an editor is registered for the shape's runtime class, the same lookup the
        // "property" command uses.
        setVisibility(
            controller,
            "property",
            shape != null && EditorRegistry.editors[shape::class] != null
        )
    }

    override fun onCommand(
        controller: DrawController,
        command: String
    ): Boolean {
        // Returning false with no selection leaves every command unhandled by this tool.
        if (selected == null)
            return false

        when (command) {
            "delete" -> {
                selected?.let { shape ->
                    val index = controller.drawView.drawer.removeShape(shape)

                    // Records an AddShapeCommand with the index the shape was removed from,
                    // wrapped in its own group.
                    controller.history.beginGroup()
                    controller.history.add(AddShapeCommand(index, shape))
                    controller.history.endGroup()

                    controller.updateUndoRedo()
                    selected = null
                    controller.invalidateView()
                    refreshSubmenu(controller)
                }
            }

            "toTopMost" -> changeZOrder(controller, 1)

            "toBottomMost" -> changeZOrder(controller, 2)

            "property" -> {
                // Clears any copy left from a drag. The editor gets a copy plus the original, and
                // onUpdateShape later swaps the original for the edited copy.
                editCopy = null
                originalShape = null
                selected?.let {
                    val shape = it.copy()
                    EditorRegistry.editors[shape::class]
                        ?.openEditor(controller, shape, ::onUpdateShape, it)
                    refreshSubmenu(controller)
                }
            }

            else -> return false
        }
        return true
    }

    override fun setColor(controller: DrawController, color: Int) {
        super.setColor(controller, color)
        // Recolours a copy rather than the selected object, then swaps it in through
        // onUpdateShape, so `selected` becomes the copy.
        selected?.let { it ->
            val shape = it.copy()
            shape.applyLineColor(color)
            onUpdateShape(controller, shape, it)
            controller.invalidateView()
        }
    }

    override fun setStrokeWidth(controller: DrawController, strokeWidth: Float) {
        super.setStrokeWidth(controller, strokeWidth)
        selected?.let { it ->
            val shape = it.copy()
            shape.applyLineWidth(strokeWidth)
            onUpdateShape(controller, shape, it)
            controller.invalidateView()
        }
    }

    override fun onTouchDown(
        controller: DrawController,
        event: MotionEvent
    ): Boolean {
        // Touch coordinates are mapped into drawing space, so the handle and hit tests below
        // compare like with like.
        val touch = controller.toDrawCoords(event.x, event.y)
        val shape = selected
        editCopy = null
        dragMode = DragMode.NONE

        if (shape != null) {
            val handleCount = shape.getHandleCount()
            val handleSize = 4f

            // The first handle whose 8×8 square holds the touch wins. For example, a corner at
            // (10,10) spans 6..14 on each axis, so a touch at (13,8) grabs it.
            handleIndex = (0 until handleCount).firstOrNull { i ->
                val p = shape.getCorner(i)
                val rect = RectF(
                    p.x - handleSize,
                    p.y - handleSize,
                    p.x + handleSize,
                    p.y + handleSize
                )
                rect.contains(touch.x, touch.y)
            } ?: -1

            if (handleIndex >= 0) {
                // Starts the handle drag from the corner itself, not from the touch point.
                dragOrigin = shape.getCorner(handleIndex)
                dragMode = DragMode.DRAG_HANDLE
                controller.invalidateView()
                return true
            }
        }

        // A touch that misses every handle drops the selection before a new shape is picked.
        selected = null

        // click test
        controller.drawView.drawer.apply {
            val r = tempRect
            // Builds a 6×6 probe around the touch. For a touch at (100,50), r is (97,47)-(103,53);
            // the translate below maps r's corner to the bitmap origin, so the touch lands at
            // pixel (3,3).
            r.set(touch.x - 3f, touch.y - 3f, touch.x + 3f, touch.y + 3f)
            val canvas = Canvas(this.hitTestBitmap)
            canvas.translate(-r.left, -r.top)
            val paint = paint
            paint.isAntiAlias = true
            paint.color = Color.BLACK

            // Scans from the end of the list, the end where "toTopMost" puts shapes, so the
            // topmost overlapping shape is chosen.
            for (i in shapes.indices.reversed()) {
                var test = false
                val shape = shapes[i]
                // The cheap bounds check skips the pixel test for shapes nowhere near the probe.
                if (shape.getBounds().intersect(r)) {
                    paint.color = Color.BLACK
                    canvas.drawColor(Color.WHITE)
                    shape.drawHandles(canvas, paint, this)

                    val bitmap = hitTestBitmap
                    // A hit is any non-white pixel left after the bitmap is cleared to white and
                    // the shape's handles are drawn on it in black.
                    test = (0 until bitmap.height).any { y ->
                        (0 until bitmap.width).any { x ->
                            bitmap.getPixel(x, y) != Color.WHITE
                        }
                    }
                }

                if (test) {
                    selected = shapes[i]
                    break
                }
            }

            if (selected != null) {
                dragMode = DragMode.DRAG_SHAPE
                dragOrigin = touch
            }

            controller.invalidateView()

            // The touch is consumed even when nothing is hit, which leaves the selection empty.
            return true
        }
    }

    override fun onTouchMove(controller: DrawController, event: MotionEvent): Boolean {
        val touch = controller.toDrawCoords(event.x, event.y)
        // A move without a selection, such as after a missed tap, is consumed and does nothing.
        var shape = selected ?: return true

        // on the first move, replace the selection with an editable copy
        if (editCopy == null) {
            // The copy replaces the original in the drawing, so the whole drag changes only the
            // copy.
            editCopy = shape.copy()
            originalShape = shape

            shape = editCopy!!
            selected = shape
            controller.replaceShape(originalShape!!, shape)
        }

        when (dragMode) {
            DragMode.DRAG_HANDLE -> {
                // The index passed back may differ from the one passed in, and it is reused on the
                // next move.
                handleIndex = shape.resolveHandle(handleIndex, touch)
                controller.invalidateView()
            }

            DragMode.DRAG_SHAPE -> {
                // The movement is incremental: with dragOrigin (10,10) and a touch at (15,12), the
                // shape moves by (5,2) and (15,12) becomes the new origin.
                val d = PointF(touch.x, touch.y)
                d.offset(-dragOrigin.x, -dragOrigin.y)
                dragOrigin = touch

                shape.moveBy(
                    d.x,
                    d.y
                )
                controller.invalidateView()
            }

            DragMode.NONE -> Unit
        }

        return true
    }

    override fun onTouchUp(controller: DrawController, event: MotionEvent): Boolean {
        val touch = controller.toDrawCoords(event.x, event.y)
        // The release position is applied as one more step, so the last movement before lifting is
        // not lost.
        selected?.let {
            when (dragMode) {
                DragMode.DRAG_HANDLE -> {
                    handleIndex = it.resolveHandle(handleIndex, touch)
                    dragMode = DragMode.NONE
                    controller.invalidateView()
                }

                DragMode.DRAG_SHAPE -> {
                    val d = PointF(touch.x, touch.y)
                    d.offset(-dragOrigin.x, -dragOrigin.y)
                    dragOrigin = touch

                    it.moveBy(
                        d.x,
                        d.y
                    )
                    dragMode = DragMode.NONE
                    controller.invalidateView()
                }

                DragMode.NONE -> Unit
            }
        }

        // Clearing the copy makes the next gesture start with a fresh copy.
        editCopy = null

        refreshSubmenu(controller)

        return true
    }

    private fun changeZOrder(controller: DrawController, direction: Int) {
        val shape = selected ?: return

        // 1 moves the shape to the end of the list and 2 to index 0; each records an
        // AddShapeCommand with the old index and a RemoveShapeCommand in one group.
        if (direction == 1) { // to top
            selected?.let {
                val index = controller.drawView.drawer.removeShape(it)
                controller.drawView.drawer.shapes.add(it)

                controller.history.beginGroup()

                controller.history.add(AddShapeCommand(index, shape))
                controller.history.add(RemoveShapeCommand(shape))

                controller.history.endGroup()
            }
        } else if (direction == 2) { // to bottom
            selected?.let {
                val index = controller.drawView.drawer.removeShape(it)
                controller.drawView.drawer.shapes.add(0, it)

                controller.history.beginGroup()

                controller.history.add(AddShapeCommand(index, shape))
                controller.history.add(RemoveShapeCommand(shape))

                controller.history.endGroup()
            }
        }

        // Runs for any direction value, including ones that move nothing.
        controller.updateUndoRedo()
        controller.invalidateView()
    }

    private fun onUpdateShape(
        controller: DrawController,
        newShape: Shape,
        oldShape: Shape?
    ) {
        // A null old shape leaves the drawing and the selection unchanged.
        if (oldShape == null)
            return

        controller.replaceShape(oldShape, newShape)
        // The selection follows the new object, so later edits apply to the shape that is now in
        // the drawing.
        selected = newShape
        controller.invalidateView()
    }
}
