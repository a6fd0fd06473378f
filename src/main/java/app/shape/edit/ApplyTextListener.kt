/*
 * Runs when OK is pressed in the text dialog. It reads the text, angle, font size, colours,
 * underline flag and alignment from the dialog view and writes them into the TextShape. Each style
 * choice is also saved to the "text_tool" shared preferences, and onApply is called last. The
 * constructor's fontSize, backColor and textColor are the values the dialog opened with, and they
 * are passed as fallbacks to the ShapeEditor readers.
 */
package app.shape.edit

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.core.content.edit
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.TextShape

class ApplyTextListener(
    val textField: EditText,
    val shape: TextShape,
    val angleField: EditText,
    val dialogView: View,
    val fontSize: Float,
    val context: Context,
    val backColor: Int,
    val textColor: Int,
    val onApply: ((DrawController, Shape, Shape?) -> Unit)?,
    val controller: DrawController,
    val originalShape: Shape?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Empty input is stored as a single space, so the shape's text is never empty.
        shape.text = textField.text.toString().let { if (it.isEmpty()) " " else it }
        // The layout is rebuilt here after the text changes, and again after the font size
        // changes.
        shape.layout = StyledText(shape.textValue, shape.fontSize, shape.textColor, shape.underline)
        val angleText = angleField.text.toString()
        // Blank or unparsable input, such as "abc", gives 0 degrees.
        shape.textAngle = angleText.toFloatOrNull() ?: 0F
        val fontSize = ShapeEditor.getFontSize(dialogView, R.id.spnFontSize, this.fontSize)
        val prefs = context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
        prefs.edit { putFloat("font_size", fontSize) }
        shape.fontSize = fontSize
        shape.layout = StyledText(shape.textValue, shape.fontSize, shape.textColor, shape.underline)
        shape.backColor = ShapeEditor.getColor(dialogView, R.id.imgBackColor, backColor)
        prefs.edit { putInt("background_color", shape.backColor) }
        shape.textColor = ShapeEditor.getColor(dialogView, R.id.imgTextColor, textColor)
        prefs.edit { putInt("text_color", shape.textColor) }
        shape.underline = dialogView.findViewById<CheckBox>(R.id.chkUnderline).isChecked
        prefs.edit { putBoolean("underline", shape.underline) }
        // The spinner is filled in Alignment.values() order, so this position equals an Alignment
        // ordinal.
        val pos = dialogView.findViewById<Spinner>(R.id.spnAlign).selectedItemPosition
        // No selection falls back to the centre alignment.
        shape.textBasis = if (pos < 0) Alignment.Center.ordinal else pos
        prefs.edit { putInt("basis", shape.textBasis) }
        // This runs after every field is set, so the callback sees the finished shape. A null
        // callback skips it.
        onApply?.invoke(controller, shape, originalShape)
    }
}
