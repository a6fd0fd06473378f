/*
 * Handles the item editor's rotate right button; the clicked view is never read.
 */
package app.project

import android.view.View

class RotateRightClickListener(private val fragment : ItemEditFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Turns the drawing by 90 degrees, then redraws so the change is shown.
        fragment.drawController.rotate(90)
        fragment.drawController.invalidateView()
    }
}
