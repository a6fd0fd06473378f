/*
 * Draw tool that draws a dimension line between the press point and the finger. Activation loads
 * the text settings shared with the text tool, plus this tool's own arrow settings, into a
 * template shape and opens the dimension dialog on it. Each press copies the template into a new
 * DimensionShape.
 */
package app.draw.tool

import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.PointF
import app.project.DrawController
import app.shape.edit.DimensionShapeDialog
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.shape.ArrowStyle
import com.fenverex.reportphotobook.shape.DimensionShape
import kotlin.math.absoluteValue

class DimensionTool (selectsNewShape: Boolean = false) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Dimension"

    /**
     * Holds the settings edited in the dialog; each press copies from it.
     */
    val shape = DimensionShape(arrowStyle = ArrowStyle())
    var startPoint = PointF()

    override fun onActivate(controller: DrawController, on: Boolean) {
        super.onActivate(controller, on)
        if (on) {
            with(controller.context) {
                with(getSharedPreferences("text_tool", MODE_PRIVATE)) {
                    // With nothing stored, the font size is 4, the background white and the text
                    // black, the same keys and defaults the callout tool reads.
                    shape.fontSize = getFloat("font_size", 4f)
                    shape.backColor = getInt("background_color", Color.WHITE)
                    shape.textColor = getInt("text_color", Color.BLACK)
                }
                with(getSharedPreferences("dimension_tool", MODE_PRIVATE)) {
                    // With no stored choice the arrows are on with size 3.
                    shape.arrowStyle = if (getBoolean("has_arrow", true))
                        ArrowStyle(getFloat("arrow_size", 3f)) else null
                }
            }
            shape.subShapes = null
            DimensionShapeDialog.showDimensionDialog(controller, shape, null, null)
        }
    }

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        // Text, arrow style, font and colours are taken from the template at press time, while the
        // line colour and width come from the shared style.
        pendingShape = DimensionShape(
            text = shape.text,
            arrowStyle = shape.arrowStyle,
            fontSize = shape.fontSize,
            textColor = shape.textColor,
            backColor = shape.backColor,
        ).apply { applyLineColor(style.color) }
        pendingShape?.applyLineWidth(style.strokeWidth)
        // This first onDrag has zero deltas and returns at once, so p0 and p1 are first set on the
        // first real move.
        onDrag(controller, p)
    }

    override fun onDrag(controller: DrawController, p: PointF) {
        (pendingShape as DimensionShape?)?.run {
            val nowPoint = PointF(p.x - startPoint.x, p.y - startPoint.y)
            // As with the line tool, a move is skipped only when both deltas are under 1e-4.
            if (nowPoint.x.absoluteValue < 1e-4f && nowPoint.y.absoluteValue < 1e-4f) return
            // Unlike the circle and cloud tools, this tool still accepts a purely horizontal or
            // vertical drag: a press at (0, 0) with the finger at (50, 0) gives p0 (0, 0) and p1
            // (50, 0).
            p0 = DrawPoint(startPoint)
            p1 = DrawPoint(p)
            subShapes = null
        }
    }
}
