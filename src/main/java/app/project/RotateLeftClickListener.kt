/*
 * Rotates the edited drawing by -90 degrees on each click, then refreshes the undo and redo state
 * to match.
 */
package app.project

import android.view.View

class RotateLeftClickListener(private val fragment: ItemEditFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.drawController.rotate(-90)
        fragment.drawController.updateUndoRedo()
    }
}
