/*
 * Applies the callout dialog's inputs to the shape when OK is pressed. It remembers font size,
 * background colour and text colour in the "text_tool" preferences, which the dimension listener
 * writes under the same keys, so both tools share last-used values.
 */
package app.shape.edit

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.CalloutShape

class CalloutTextListener(
    private val editText: EditText,
    private val shape: CalloutShape?,
    private val view: View,
    private val defaultFontSize: Float,
    private val context: Context,
    private val defaultBackColor: Int,
    private val defaultTextColor: Int,
    private val onApplied: ((DrawController, Shape, Shape?)->Unit)?,
    private val controller: DrawController,
    private val previousShape: Shape?) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        var newText = editText.text.toString()
        // Empty input is stored as a single space, so the shape's text is never empty; clearing
        // the field yields " ".
        if (newText.isEmpty())
            newText = " "
        shape!!.text = newText
        // textShape is nulled both before and after the font-size change, so no text shape built
        // from the old values stays on the edited shape.
        shape.textShape = null
        shape.fontSize = ShapeEditor.getFontSize(view, R.id.spnFontSize, defaultFontSize)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putFloat("font_size", shape.fontSize).apply()
        shape.textShape = null
        shape.backColor = ShapeEditor.getColor(view, R.id.imgBackColor, defaultBackColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putInt("background_color", shape.backColor).apply()
        shape.textColor = ShapeEditor.getColor(view, R.id.imgTextColor, defaultTextColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putInt("text_color", shape.textColor).apply()
        // onApplied gets the edited shape together with previousShape, the one passed in when the
        // dialog opened.
        if (onApplied != null)
            onApplied.invoke(controller, shape, previousShape)
    }
}
