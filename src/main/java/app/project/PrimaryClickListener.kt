package app.project

import android.view.View

/**
 * Every click goes to the draw controller's primary action; the clicked view is ignored.
 */
class PrimaryClickListener(val owner: ItemEditFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.drawController.showLineWidthDialog()
    }
}
