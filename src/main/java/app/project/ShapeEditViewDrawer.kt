/*
 * Paints the shape editor's frame: a background colour, the picture, a shaded mask with an outline
 * around the trimming area, and the active tool's overlay. A long press opens the view's context
 * menu. Everything after the bounds transform is drawn in the picture's base coordinates, and the
 * canvas state is saved before drawing and restored at the end. The drawer reuses the view's
 * shared paint and path, so each step sets the paint fields it relies on.
 */
package app.project

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView
import kotlin.math.abs

class ShapeEditViewDrawer(private val view: ShapeEditView) : GestureController.GestureListener {
    override fun drawScreen(drawerCanvas: Canvas, screen: Int) {
        drawerCanvas.save()
        drawerCanvas.drawColor(view.context.getColor(R.color.colorOuterPicture))

        view.drawer.draw(drawerCanvas, view.paint, true)

        view.drawer.applyBoundsTransform(drawerCanvas)

        // Shade the area outside the trimming rect unless the trimming is the full, centered picture
        if (view.trimmingScale != 1.0f || !(abs(view.trimmingCenter.x - 0.5f) < 0.0001f) || !(abs(view.trimmingCenter.y - 0.5f) < 0.0001f)) {
            val trimmingRect = view.drawTrimmingRect.toRectF()
            val canvasBounds = RectF(0f,0f, view.drawer.baseWidth, view.drawer.baseHeight)
            view.path.reset()
            view.path.addRect(canvasBounds, Path.Direction.CW)
            // Opposite windings make the inner rect a hole under the default non-zero fill rule,
            // so only the area outside the trimming rect is shaded.
            view.path.addRect(trimmingRect, Path.Direction.CCW)
            view.paint.color = Color.argb(128, 32, 32, 32)
            view.paint.style = Paint.Style.FILL
            view.paint.strokeWidth  = 0f
            drawerCanvas.drawPath(view.path, view.paint)

            // draw trimming rect (black)
            view.paint.color = Color.BLACK
            view.paint.strokeWidth = 0.5f
            view.paint.style = Paint.Style.STROKE
            view.paint.pathEffect = null
            drawerCanvas.drawRect(trimmingRect, view.paint)
            // draw trimming rect (color)
            view.paint.color = Color.MAGENTA
            view.paint.strokeWidth = 0.5f
            view.paint.pathEffect = view.dotPathEffect
            drawerCanvas.drawRect(trimmingRect, view.paint)
            // Clearing the dash effect matters because the same paint is then passed to the tool's
            // draw call.
            view.paint.pathEffect = null
        }

        view.drawController?.let {
            val paint = view.paint
            val currentTool = it.currentTool
            currentTool.tool?.draw(it, drawerCanvas, paint, view.drawer)
        }
        drawerCanvas.restore()
    }

    override fun notifyLongPress(event: MotionEvent) {
        view.showContextMenu()
    }


}
