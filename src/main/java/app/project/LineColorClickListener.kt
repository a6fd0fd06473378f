/*
 * Connects a button in the item editor to its draw controller's line colour picker.
 */
package app.project

import android.view.View

/**
 * Every click opens the draw controller's colour picker; the clicked view is ignored.
 */
class LineColorClickListener(val owner: ItemEditFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.drawController.showColorPicker()
    }
}
