/*
 * Applies the leader dialog's inputs to the LeaderShape when OK is pressed, then hands the edited
 * shape and the original to the callback. Each value is read back from the inflated view through
 * ShapeEditor's helpers, which fall back to the constructor's values when a widget is missing.
 * Each value is also saved to shared preferences: text settings under text_tool and arrow settings
 * under leader_tool. LeaderShapeEditor reads the leader_tool size back as its default arrow size.
 */
package app.shape.edit

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.core.content.edit
import app.project.DrawController
import app.shape.edit.ShapeEditor.Companion.getArrowStyle
import app.shape.edit.ShapeEditor.Companion.getColor
import app.shape.edit.ShapeEditor.Companion.getFontSize
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.LeaderShape

class LeaderApplyListener(
    val text: EditText,
    val shape: LeaderShape,
    val view: View,
    val fontSize: Float,
    val context: Context,
    val backColor: Int,
    val textColor: Int,
    val callback: ((DrawController, Shape, Shape?) -> Unit)?,
    val controller: DrawController,
    val original: Shape?
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        var txt = text.text.toString()
        // An empty field is stored as a single space, so the shape's text is never empty.
        if (txt.isEmpty()) {
            txt = " "
        }
        shape.text = txt
        shape.subShapes = null

        val fontSize = getFontSize(view, R.id.spnFontSize, this.fontSize)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE).edit {
            putFloat("font_size", fontSize)
        }
        shape.fontSize = fontSize
        shape.subShapes = null

        shape.backColor = getColor(view, R.id.imgBackColor, backColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE).edit {
            putInt("background_color", shape.backColor)
        }

        shape.textColor = getColor(view, R.id.imgTextColor, textColor)
        context.getSharedPreferences("text_tool", Context.MODE_PRIVATE).edit {
            putInt("text_color", shape.textColor)
        }

        // Get start arrow settings
        shape.startArrow = getArrowStyle(view, R.id.chkStartArrow, R.id.spnStartArrow)
        shape.subShapes = null
        val sa = shape.startArrow

        // Save arrow style
        context.getSharedPreferences("leader_tool", Context.MODE_PRIVATE).edit {
            // With no start arrow only the flag is cleared; the previously saved size stays for
            // the next time the box is checked.
            if (sa == null) {
                putBoolean("has_start_arrow", false)
            } else {
                putBoolean("has_start_arrow", true)
                putFloat("start_arrow_size", sa.size)
            }
        }

        // Invoke callback
        if (callback != null) {
            callback.invoke(controller, shape, original)
        }
    }
}
