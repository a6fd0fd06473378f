/*
 * Holds commands on a Stack. resolve pops and applies them, newest first, and pushes each returned
 * command onto a new stack. This leaves the current stack empty, and the returned stack holds the
 * reversing commands.
 */
package app.project

import com.fenverex.reportphotobook.ShapeEditView
import java.util.Stack

class ShapeStack {
    val nodes: Stack<ShapeCommand> = Stack<ShapeCommand>()

    fun resolve(editView: ShapeEditView): ShapeStack {
        val output: ShapeStack = ShapeStack()
        while (!nodes.isEmpty()) {
            val command: ShapeCommand =
                nodes.pop().apply(editView)
            output.nodes.add(command)
        }
        return output
    }
}
