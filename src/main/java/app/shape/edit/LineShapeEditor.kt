/*
 * Shows the line edit dialog for a LineShape: each arrow's checkbox and size spinner are set from
 * the shape, and LineApplyListener reads them back when OK is pressed. Non-line shapes are
 * ignored, and closing the dialog without OK changes nothing.
 */
package app.shape.edit

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.LineShape

class LineShapeEditor : ShapeEditor() {

    override fun openEditor(
        controller: DrawController,
        newShape: Shape,
        callback: ((DrawController, Shape, Shape?) -> Unit)?,
        original: Shape?
    ) {
        if (newShape is LineShape) {
            showLineDialog(controller, newShape, callback, original)
        }
    }

    companion object {
        fun showLineDialog(
            controller: DrawController,
            newShape: LineShape,
            callback: ((DrawController, Shape, Shape?) -> Unit)?,
            original: Shape?) {
            val context = controller.context
            // Create inflater
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_lineshape_input, null)
            val builder = AlertDialog.Builder(context)

            // Apply line arrows settings
            val sa = newShape.startArrow
            // The stored size only preselects the spinner while the arrow is absent; an existing
            // arrow shows its own size, and 3 is used when nothing was saved. Example: with no
            // start arrow and a saved 5, the spinner preselects 5 and the box stays unchecked.
            setArrowStyle(
                view, R.id.chkStartArrow, R.id.spnStartArrow, sa,
                context.getSharedPreferences("line_tool", Context.MODE_PRIVATE)
                    .getFloat("start_arrow", 3f))
            val ea = newShape.endArrow
            setArrowStyle(
                view, R.id.chkEndArrow, R.id.spnEndArrow, ea,
                context.getSharedPreferences("line_tool", Context.MODE_PRIVATE)
                    .getFloat("end_arrow", 3f))

            // Create dialog
            builder.setTitle(R.string.name_shape_line)
                .setView(view)
                .setPositiveButton("OK", LineApplyListener(newShape, view,
                    context, callback, controller, original))

            builder.show()
        }
    }
}
