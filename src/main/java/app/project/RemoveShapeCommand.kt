/*
 * Undo step that takes a shape off the drawer and returns the AddShapeCommand that puts it back at
 * its former index.
 */
package app.project

import app.shape.edit.Shape
import com.fenverex.reportphotobook.ShapeEditView

class RemoveShapeCommand(val  shape: Shape):
    ShapeCommand{
    override fun apply(view: ShapeEditView): ShapeCommand {
        // A shape the drawer no longer holds (index -1) gives a no-op instead of an add command.
        val index=view.drawer.removeShape(shape)
        if(index<0) return NoOpShapeCommand()
        return AddShapeCommand(index = index,shape = shape)
    }
}
