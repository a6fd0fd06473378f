/*
 * Inserts a shape into the view's drawer shape list at the given index and returns a
 * RemoveShapeCommand built from that shape.
 */
package app.project

import app.shape.edit.Shape
import com.fenverex.reportphotobook.ShapeEditView

class AddShapeCommand(private val index: Int, private val shape: Shape) : ShapeCommand {
    override fun apply(view: ShapeEditView): ShapeCommand {
        val drawer = view.drawer
        drawer.shapes.add(index, shape)
        return RemoveShapeCommand(shape)
    }
}
