/*
 * Collects shape commands into a group opened by beginGroup; endGroup pushes a non-empty group
 * onto the undo stack and then clears the redo stack.
 */
package app.project

class NodeHistory(stackSize: Int) {
	val undoStack = PackStack(stackSize)
	val redoStack = PackStack(stackSize)
	var currentGroup: ShapeStack? = null

	fun add(node: ShapeCommand) {
		currentGroup?.let { it.nodes.add(node) }
	}

	fun beginGroup() {
		currentGroup = ShapeStack()
	}

	fun endGroup() {
		currentGroup?.let {
			if (it.nodes.isNotEmpty())
				undoStack.addPack(it)
		}
		currentGroup = null
		redoStack.stack.clear()
	}
}
