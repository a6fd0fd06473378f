/*
 * An edit on a ShapeEditView; apply returns a command that reverses it.
 */
package app.project

import com.fenverex.reportphotobook.ShapeEditView

interface ShapeCommand {
    fun apply(editView: ShapeEditView): ShapeCommand
}
