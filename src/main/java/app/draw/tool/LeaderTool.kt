/*
 * Places a leader, a line with an optional start arrow and a text box. Turning the tool on loads
 * font size and colors from the "text_tool" preferences and arrow settings from "leader_tool" into
 * a template shape, then shows the leader dialog on it. A press copies the template's text, arrow
 * and colors into a new pending LeaderShape with the current stroke. Drags set its end points and
 * size its textWidth from the built text.
 */
package app.draw.tool

import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.PointF
import app.project.DrawController
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.shape.ArrowStyle
import com.fenverex.reportphotobook.shape.LeaderShape
import app.shape.edit.LeaderShapeEditor
import com.fenverex.reportphotobook.shape.TextShape

class LeaderTool (selectsNewShape: Boolean) : ShapeDragTool(selectsNewShape) {
    override val name: String
        get() = "Leader"
    /**
     * Template edited by the dialog; its start arrow is replaced from preferences on each
     * activation.
     */
    val shape = LeaderShape(startArrow = ArrowStyle())
    var startPoint = PointF()

    override fun onActivate(controller: DrawController, on: Boolean) {
        super.onActivate(controller,on)
        if(on)
        {
            with(controller.context)
            {
                with(shape) {
                    fontSize = getSharedPreferences("text_tool", MODE_PRIVATE)
                        .getFloat("font_size", 4f)
                    subShapes = null
                    backColor = getSharedPreferences("text_tool", MODE_PRIVATE)
                        .getInt("background_color", Color.WHITE)
                    textColor = getSharedPreferences("text_tool", MODE_PRIVATE)
                        .getInt("text_color", Color.BLACK)

                    with(getSharedPreferences("leader_tool", MODE_PRIVATE)) {
                        // With has_start_arrow false the start arrow is null; otherwise its size
                        // defaults to 3.
                        startArrow = if (getBoolean("has_start_arrow", true))
                            ArrowStyle(getFloat("start_arrow_size", 3f)) else null
                        subShapes = null
                        // The dialog opens only after all preferences are applied, so it shows the
                        // loaded values.
                        LeaderShapeEditor.showLeaderDialog(controller,shape, null, null)
                    }
                }
            }
        }
    }

    override fun onPress(controller: DrawController, p: PointF) {
        startPoint = p

        // Only these five fields come from the template. Line color and width come from the
        // current style.
        pendingShape = LeaderShape(
            text = shape.text,
            startArrow = shape.startArrow,
            fontSize = shape.fontSize,
            textColor = shape.textColor,
            backColor = shape.backColor,
        ).apply { applyLineColor(style.color) }
        pendingShape?.applyLineWidth(style.strokeWidth)
        onDrag(controller, p)
    }

    override fun onDrag(controller: DrawController, p: PointF) {
        pendingShape?.run {
            this as LeaderShape
            // The label is needed because LeaderShape has its own startPoint, which the
            // unqualified name refers to inside run.
            val start = this@LeaderTool.startPoint
            this.startPoint = DrawPoint(start)
            this.endPoint = DrawPoint(p)
            // subShapes is reset here and again after textWidth changes, so sub shapes built from
            // earlier geometry are not kept.
            subShapes = null
            // Only the first built sub shape is examined, and textWidth changes only when it is a
            // TextShape.
            this.buildSubShapes().first().let { text ->

                if(text is TextShape)
                {
                    val b = text.getBounds()
                    // The sign follows the horizontal drag direction; a leftward drag makes the
                    // width negative.
                    val width = if (p.x - start.x < 0) -b.width() else b.width()

                    // keep the text width at least 2 in the drag direction
                    this.textWidth = if (width < 0) {
                        // Text 1.5 wide dragged left gives -1.5, raised in size to -2. A zero
                        // width with no leftward drag becomes 2.
                        if (width < -2f) width else -2f
                    } else {
                        if (width < 2f) 2f else width
                    }
                    subShapes = null
                }
            }

        }
    }
}
