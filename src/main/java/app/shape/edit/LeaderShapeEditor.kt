/*
 * Builds and shows the leader edit dialog: it fills the inflated layout from the shape's current
 * text, colors, font size and start arrow, and registers LeaderApplyListener on OK to write the
 * values back. Only a positive button is set, so dismissing the dialog leaves the shape untouched
 * and skips the callback.
 */
package app.shape.edit

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.LeaderShape

class LeaderShapeEditor : ShapeEditor() {

    override fun openEditor(
        controller: DrawController,
        newShape: Shape,
        callback: ((DrawController, Shape, Shape?) -> Unit)?,
        original: Shape?
    ) {
        // Shapes of any other type are ignored without opening a dialog.
        if (newShape is LeaderShape) {
            showLeaderDialog(controller, newShape, callback, original)
        }
    }

    companion object {
        fun showLeaderDialog(
            controller: DrawController,
            newShape: LeaderShape,
            callback: ((DrawController, Shape, Shape?) -> Unit)?,
            original: Shape?) {
            val context = controller.context

            // Create inflater
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_leadershape_input, null)

            // Apply color picker
            val backColor = newShape.backColor
            val textColor = newShape.textColor
            // The background swatch lets the picker edit alpha; the text swatch does not.
            setColorPicker(view, R.id.imgBackColor, backColor, true)
            setColorPicker(view, R.id.imgTextColor, textColor, false)

            // Text
            val text = view.findViewById<EditText>(R.id.editText)
            text.setText(newShape.text, TextView.BufferType.NORMAL)

            // Font size
            val fontSize = newShape.fontSize
            // The spinner lists ShapeEditor.lineWidths, so a size outside 3 to 10, say 12f, shows
            // the first entry, 3f, which is the value OK then reads back.
            setFontSize(view, R.id.spnFontSize, fontSize)

            // Apply start arrow settings
            val sa = newShape.startArrow
            // The saved size is only a fallback for a shape with no start arrow; 3 is used if
            // nothing was saved.
            setArrowStyle(
                view,
                R.id.chkStartArrow,
                R.id.spnStartArrow,
                sa,
                context.getSharedPreferences("leader_tool", Context.MODE_PRIVATE)
                    .getFloat("start_arrow_size", 3f)
            )

            // Create alert dialog
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.name_shape_leader)
                .setView(view)
                .setPositiveButton("OK", LeaderApplyListener(text, newShape, view, fontSize, context,
                    backColor, textColor, callback, controller, original))

            builder.show()
        }
    }
}
