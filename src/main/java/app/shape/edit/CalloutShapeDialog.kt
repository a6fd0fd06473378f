/*
 * Opens the edit dialog for callout shapes; the editor entry point ignores any shape that is not a
 * CalloutShape. The dialog is filled from the shape's current colours, text and font size. Nothing
 * on the shape changes until OK is pressed, when CalloutTextListener writes the inputs back and
 * calls onApplied.
 */
package app.shape.edit

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.CalloutShape

class CalloutShapeDialog : ShapeEditor() {

    override fun openEditor(controller: DrawController, newShape: Shape, onApplied: ((DrawController, Shape, Shape?)->Unit)?, previousShape: Shape?) {
        if (newShape is CalloutShape)
            showCalloutDialog(controller, newShape, onApplied, previousShape)
    }

    companion object {

        /** 吹き出し入力用ダイアログを開く。 */
        internal fun showCalloutDialog(
            controller: DrawController, newShape: CalloutShape,
            onApplied: ((DrawController, Shape, Shape?)->Unit)?, previousShape: Shape?) {
            val context = controller.context
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.view_calloutshape_input, null)

            // 色選択を初期化する。
            val bc = newShape.backColor
            val tc = newShape.textColor
            // The same bc, tc and fontSize are handed to the listener as the defaults for reading
            // the inputs back.
            setColorPicker(view, R.id.imgBackColor, bc, true)
            setColorPicker(view, R.id.imgTextColor, tc, false)

            val editText = view.findViewById<EditText>(R.id.editText)
            editText.setText(newShape.text, TextView.BufferType.NORMAL)

            val fontSize = newShape.fontSize
            setFontSize(view, R.id.spnFontSize, fontSize)

            // Only an OK button is added, so closing the dialog any other way leaves the shape
            // unchanged.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.name_shape_callout)
                    .setView(view)
                    .setPositiveButton("OK", CalloutTextListener(
                            editText, newShape, view, fontSize, context, bc, tc, onApplied, controller, previousShape))
                    .show()
        }
    }
}
