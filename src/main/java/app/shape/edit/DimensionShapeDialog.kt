/*
 * Opens the edit dialog for dimension shapes and ignores anything that is not a DimensionShape.
 * The dialog shows the shape's colours, text, font size and start-arrow controls. It hands the
 * same starting values to DimensionTextListener, which changes the shape only when OK is pressed.
 */
package app.shape.edit

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.DimensionShape

class DimensionShapeDialog : ShapeEditor() {

    override fun openEditor(controller: DrawController, newShape: Shape, onApplied: ((DrawController, Shape, Shape?)->Unit)?, previousShape: Shape?) {
        if (newShape is DimensionShape)
            showDimensionDialog(controller, newShape, onApplied, previousShape)
    }

    companion object {

        /** 寸法入力用ダイアログを開く。 */
        fun showDimensionDialog(controller: DrawController, newShape: DimensionShape,
                             onApplied: ((DrawController, Shape, Shape?)->Unit)?, previousShape: Shape?) {
            val context = controller.context
            // The dimension dialog reuses the layout named for leader shapes, so that layout must
            // keep the editText, colour, font-size and start-arrow ids read below.
            val view = LayoutInflater.from(context).inflate(R.layout.view_leadershape_input, null)
            // 色選択を初期化する。
            val bc = newShape.backColor
            val tc = newShape.textColor
            setColorPicker(view, R.id.imgBackColor, bc, true)
            setColorPicker(view, R.id.imgTextColor, tc, false)

            val editText = view.findViewById<EditText>(R.id.editText)
            editText.setText(newShape.text, TextView.BufferType.NORMAL)

            val fontSize = newShape.fontSize
            setFontSize(view, R.id.spnFontSize, fontSize)

            // arrowStyle
            val arrowStyle = newShape.arrowStyle
            // setArrowStyle also receives the last size saved under "arrow_size" in the
            // "dimension_tool" preferences, or 3.0 if none has been saved yet;
            // DimensionTextListener writes that key.
            val defaultArrowSize = context.getSharedPreferences("dimension_tool", Context.MODE_PRIVATE).getFloat("arrow_size", 3.0f)
            setArrowStyle(view, R.id.chkStartArrow, R.id.spnStartArrow, arrowStyle, defaultArrowSize)

            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.name_shape_dimension)
                    .setView(view)
                    .setPositiveButton("OK", DimensionTextListener(
                            editText, newShape, view, fontSize, context, bc, tc, onApplied, controller, previousShape))
                    .show()
        }
    }
}
