/*
 * Writes the dimension dialog's inputs into the shape on OK: the text, font size and colours as
 * for callouts, plus the start-arrow style. Font size and colours go to the shared "text_tool"
 * preferences. Arrow presence and size go to "dimension_tool", whose size key the dialog reads
 * back as its default.
 */
package app.shape.edit

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.DimensionShape

class DimensionTextListener(
    private val editText: EditText,
    private val shape: DimensionShape?,
    private val view: View,
    private val defaultFontSize: Float,
    private val context: Context,
    private val defaultBackColor: Int,
    private val defaultTextColor: Int,
    private val onApplied: ((DrawController, Shape, Shape?)->Unit)?,
    private val controller: DrawController,
    private val previousShape: Shape?
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        var newText = editText.text.toString()
        // Empty input becomes a single space, so the text is never empty.
        if (newText.isEmpty())
            newText = " "
        shape!!.text = newText
        // subShapes is nulled after each property change, so no sub-shapes built from the old
        // text, size or arrow stay on the shape.
        shape.subShapes = null
        shape.fontSize = ShapeEditor.getFontSize(view, R.id.spnFontSize, defaultFontSize)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putFloat("font_size", shape.fontSize).apply()
        shape.subShapes = null
        shape.backColor = ShapeEditor.getColor(view, R.id.imgBackColor, defaultBackColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putInt("background_color", shape.backColor).apply()
        shape.textColor = ShapeEditor.getColor(view, R.id.imgTextColor, defaultTextColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE)
                .edit().putInt("text_color", shape.textColor).apply()
        shape.arrowStyle = ShapeEditor.getArrowStyle(view, R.id.chkStartArrow, R.id.spnStartArrow)
        shape.subShapes = null
        val arrowStyle = shape.arrowStyle
        val editor = context.getSharedPreferences("dimension_tool", Context.MODE_PRIVATE).edit()
        // A null arrow style records has_arrow as false and leaves the stored arrow_size as it
        // was, so an earlier size such as 5.0 remains the dialog's default.
        if (arrowStyle == null)
            editor.putBoolean("has_arrow", false)
        else {
            editor.putBoolean("has_arrow", true)
            editor.putFloat("arrow_size", arrowStyle.size)
        }
        editor.apply()
        if (onApplied != null)
            onApplied.invoke(controller, shape, previousShape)
    }
}
