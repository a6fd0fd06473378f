/*
 * Calls the drawer's replaceShape with newShape and oldShape, and returns a command with the two
 * exchanged, so that applying the result reverses the swap.
 */
package app.project

import app.shape.edit.Shape
import com.fenverex.reportphotobook.ShapeEditView

internal class ShapeSwapCommand(
    private val oldShape: Shape,
    val newShape: Shape
) : ShapeCommand {
    override fun apply(editView: ShapeEditView): ShapeCommand {
        editView.drawer.replaceShape(newShape, oldShape)
        return ShapeSwapCommand(newShape, oldShape)
    }
}
