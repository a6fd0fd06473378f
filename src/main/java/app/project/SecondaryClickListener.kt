package app.project

import android.view.View

/**
 * Every click goes to the draw controller's secondary action; the clicked view is ignored.
 */
class SecondaryClickListener(val owner: ItemEditFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.drawController.showColorPicker()
    }
}
