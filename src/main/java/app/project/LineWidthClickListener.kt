/*
 * Connects a button in the item editor to its draw controller's line width dialog.
 */
package app.project

import android.view.View

/**
 * Every click opens the draw controller's line width dialog; the clicked view is ignored.
 */
class LineWidthClickListener(val owner: ItemEditFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.drawController.showLineWidthDialog()
    }
}
