/*
 * Draw tool that places a callout, a text box with an anchor point. On activation it loads the
 * shared text settings into a template shape and opens the callout dialog on it. Each press builds
 * a new CalloutShape from that template, and each drag lays the text out again to size the box.
 */
package app.draw.tool

import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.PointF
import app.project.DrawController
import app.shape.edit.Alignment
import app.shape.edit.CalloutShapeDialog
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.shape.CalloutShape
import com.fenverex.reportphotobook.shape.TextShape

class CalloutTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Callout"

    /**
     * Holds the text settings edited in the dialog; each press copies from it.
     */
    val shape = CalloutShape()

    override fun onActivate(controller: DrawController, on: Boolean) {
        super.onActivate(controller, on)
        if (on) {
            // Font size and colours come from the "text_tool" preferences, shared with the text
            // tool.
            with(controller.context.getSharedPreferences("text_tool", MODE_PRIVATE)) {
                // With nothing stored, the font size is 4, the background white and the text
                // black; the dimension tool reads the same keys and defaults.
                shape.fontSize = getFloat("font_size", 4f)
                shape.backColor = getInt("background_color", Color.WHITE)
                shape.textColor = getInt("text_color", Color.BLACK)
            }
            shape.textShape = null
            CalloutShapeDialog.showCalloutDialog(controller, shape, null, null)
        }
    }

    /**
     * The press point is the callout's anchor; the box follows the finger.
     */
    override fun onPress(controller: DrawController, p: PointF) {
        // Text, colours and font size are read from the template at press time, while the line
        // colour and width come from the shared style.
        pendingShape = CalloutShape(
            point = DrawPoint(p),
            text = shape.text,
            textColor = shape.textColor,
            backColor = shape.backColor,
            fontSize = shape.fontSize,
        ).apply { lineColor = style.color }
        pendingShape?.applyLineWidth(style.strokeWidth)
        // Calling onDrag with the press point sizes the box at once, before any move.
        onDrag(controller, p)
    }

    /**
     * The box is sized to the text and centred on the current point.
     */
    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as CalloutShape?)?.run {
            // Inside run, the text on the right-hand side is the callout's string; from here on,
            // text names this temporary TextShape, which is used only for its laid-out bounds.
            val text = TextShape(text = text, fontSize = fontSize, textBasis = Alignment.Center.ordinal)
            text.layoutText(p, 40f, 1f)
            // Only the box bounds change, so the anchor point set at press stays where it was.
            left = text.left
            top = text.top
            right = text.right
            bottom = text.bottom
            normalizeBounds()
        }
    }
}
