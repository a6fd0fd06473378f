/*
 * A command that changes nothing and returns another no-op as its result.
 */
package app.project

import com.fenverex.reportphotobook.ShapeEditView

internal class NoOpShapeCommand : ShapeCommand {
    override fun apply(editView: ShapeEditView): ShapeCommand {
        return NoOpShapeCommand()
    }
}
