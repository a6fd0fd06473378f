/*
 * Defines the contract every drawing tool follows: lifecycle hooks, submenu handling, overlay
 * drawing and touch callbacks. All of these default to doing nothing or returning false. The
 * colour and width setters write into one shared style.
 */
package app.draw.tool

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeDrawerBase

/**
 * Base of the drawing tools. DrawController activates one tool at a time and passes it the touch
 * events, the submenu commands, and the line colour and width. With selectsNewShape, a shape tool
 * switches to the select tool after each shape it draws, with that shape selected.
 */
abstract class DrawTool(val selectsNewShape: Boolean = false) {

    /**
     * Colour and line width given to new shapes.
     */
    class Style(var color: Int = Color.BLACK, var strokeWidth: Float = 0.5f)

    /**
     * The shown subclasses override this with a fixed label such as "Circle".
     */
    open val name: String
        get() = ""

    /**
     * Layout inflated into the editor's submenu while this tool is current.
     */
    open val layoutId: Int
        get() = R.layout.submenu_tool_default

    /**
     * One style shared by all tools, so a colour or width set while one tool is current holds for
     * the tool chosen next.
     */
    val style: Style
        get() = sharedStyle

    /**
     * Called with true when the tool becomes current and with false when it is left (and after
     * undo/redo).
     */
    open fun onActivate(controller: DrawController, on: Boolean) {}

    /**
     * Brings the submenu buttons up to date with the tool's state.
     */
    open fun refreshSubmenu(controller: DrawController) {}

    /**
     * Called after every history change; refreshes the submenu.
     */
    open fun onUpdate(controller: DrawController) {
        // A subclass that overrides onUpdate without calling super loses this submenu refresh.
        refreshSubmenu(controller)
    }

    /**
     * Returns true when the tool handled the submenu command.
     */
    open fun onCommand(controller: DrawController, command: String): Boolean = false

    /**
     * Draws the tool's overlay (preview shape, handles) over the drawing.
     */
    open fun draw(controller: DrawController, canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {}

    /**
     * The touch handlers return false by default, the same not-handled answer that onCommand
     * gives.
     */
    open fun onTouchDown(controller: DrawController, event: MotionEvent): Boolean = false

    open fun onTouchMove(controller: DrawController, event: MotionEvent): Boolean = false

    open fun onTouchUp(controller: DrawController, event: MotionEvent): Boolean = false

    open fun setColor(controller: DrawController, color: Int) {
        // The shown shape tools read style.color when a press creates a shape, so a colour change
        // affects only shapes started afterwards.
        style.color = color
    }

    open fun setStrokeWidth(controller: DrawController, strokeWidth: Float) {
        style.strokeWidth = strokeWidth
    }

    /**
     * Shows or hides the submenu view tagged with the command name.
     */
    fun setVisibility(controller: DrawController, tag: String, visible: Boolean) {
        // The strings "visible" and "gone" are passed as arguments to the controller's visibility
        // command.
        controller.runCommand("visibility", tag, if (visible) "visible" else "gone")
    }

    companion object {
        /**
         * Created once with the class, starting black with width 0.5. It is never replaced; only
         * its fields change.
         */
        private val sharedStyle = Style()
    }
}
