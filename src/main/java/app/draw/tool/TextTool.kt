/*
 * Places text shapes. textShape holds the current text settings, which are loaded from the
 * "text_tool" preferences and shown in a dialog each time the tool is switched on. Each press
 * copies those settings into a new TextShape that becomes the pending shape, and each drag lays it
 * out at the touch point; ShapeDragTool adds it to the drawing on release.
 */
package app.draw.tool

import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.PointF
import app.shape.edit.StyledText
import app.shape.edit.TextShapeDialog
import app.project.DrawController
import com.fenverex.reportphotobook.shape.TextShape

class TextTool(
    selectsNewShape: Boolean
) : ShapeDragTool(
    selectsNewShape = selectsNewShape
) {
    override val name = "Text"

    /**
     * A settings template that is never added to the drawing itself; onPress copies its fields
     * into each new shape.
     */
    private val textShape: TextShape = TextShape()

    override fun onActivate(controller: DrawController, on: Boolean) {
        // Clears pendingShape first, whether the tool is being switched on or off.
        super.onActivate(controller, on)

        // Preferences are loaded and the dialog is shown only when the tool is switched on.
        if (!on)
            return

        // load preferences
        textShape.apply {
            // font size
            fontSize = controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)
                .getFloat("font_size", 4.0f)
            // Preference defaults apply when a key is absent: font size 4.0, white background,
            // black text, no underline and basis 5.
            layout = StyledText(
                textValue,
                fontSize,
                textColor,
                underline
            )

            // background color
            backColor = controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)
                .getInt("background_color", Color.WHITE)

            // text color
            textColor = controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)
                .getInt("text_color", Color.BLACK)

            // underline
            underline = controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)
                .getBoolean("underline", false)

            // text basis
            textBasis = controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)
                .getInt("basis", 5)
        }

        // display dialog
        TextShapeDialog.showTextDialog(
            controller,
            textShape,
            null,
            null
        )
    }

    /**
     * A new TextShape is built on each press so that placed shapes share no object with the
     * template or with each other.
     */
    override fun onPress(controller: DrawController, start: PointF) {
        // take current text settings and create new shape for pending shape
        val shape = TextShape(
            text = textShape.text,
            textColor = textShape.textColor,
            backColor = textShape.backColor,
            fontSize = textShape.fontSize,
            textAngle = textShape.textAngle,
            textBasis = textShape.textBasis,
            underline = textShape.underline,
        )

        pendingShape = shape

        // Lays the text out at the press point right away, so a tap with no movement still gives a
        // positioned shape.
        onDrag(controller, start)
    }

    /**
     * The safe cast skips layout when no shape is pending.
     */
    override fun onDrag(controller: DrawController, current: PointF) {

        (pendingShape as TextShape?)?.layoutText(
            current,
            40f,
            0.5f
        )
    }
}
