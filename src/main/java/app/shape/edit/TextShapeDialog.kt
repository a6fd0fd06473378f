/*
 * Opens the text-editing AlertDialog for a TextShape. It fills the inflated view with the shape's
 * current text, angle, font size, colours, underline flag and alignment. Only the OK button is
 * wired, to an ApplyTextListener that writes the choices back and calls onApply. If the dialog is
 * closed any other way, nothing in this code changes the shape and onApply is not called.
 */
package app.shape.edit

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.TextShape

class TextShapeDialog : ShapeEditor() {

    override fun openEditor(controller: DrawController, newShape: Shape, onApply: ((DrawController, Shape, Shape?) -> Unit)?, originalShape: Shape?) {
        // Shapes that are not TextShape are ignored, so no dialog opens for them.
        if (newShape is TextShape) showTextDialog(controller, newShape, onApply, originalShape)
    }

    companion object {
        fun showTextDialog(controller: DrawController, shape: TextShape, onApply: ((DrawController, Shape, Shape?) -> Unit)?, originalShape: Shape?) {
            val context = controller.context
            val dialogView = LayoutInflater.from(context).inflate(R.layout.view_textshape_input, null)
            // These starting values are captured before the dialog opens, then passed to
            // ApplyTextListener as fallbacks.
            val backColor = shape.backColor
            val textColor = shape.textColor
            setColorPicker(dialogView, R.id.imgBackColor, backColor, true)
            setColorPicker(dialogView, R.id.imgTextColor, textColor, false)

            val textField = dialogView.findViewById<EditText>(R.id.editText)
            textField.setText(shape.text, TextView.BufferType.NORMAL)
            val angleField = dialogView.findViewById<EditText>(R.id.txtAngle)
            angleField.setText(shape.textAngle.toString(), TextView.BufferType.NORMAL)
            val fontSize = shape.fontSize
            setFontSize(dialogView, R.id.spnFontSize, fontSize)
            dialogView.findViewById<CheckBox>(R.id.chkUnderline).isChecked = shape.underline

            val alignSpinner = dialogView.findViewById<Spinner>(R.id.spnAlign)
            // Labels are built in Alignment.values() order, which keeps spinner positions equal to
            // enum ordinals.
            val alignItems = Alignment.values().map { context.getString(it.labelResId) }.toTypedArray()
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, alignItems)
            alignSpinner.adapter = adapter
            // textBasis is used directly as a spinner position, so it must be an Alignment
            // ordinal.
            alignSpinner.setSelection(shape.textBasis)

            dialogView.findViewById<Button>(R.id.btnField).setOnClickListener(FieldPickerClickListener(context, dialogView))

            AlertDialog.Builder(context)
                    .setTitle(R.string.name_shape_text)
                    .setView(dialogView)
                    .setPositiveButton("OK", ApplyTextListener(textField, shape, angleField, dialogView, fontSize,
                            context, backColor, textColor, onApply, controller, originalShape))
                    .show()
        }
    }
}
