/*
 * Toggles the drawing view between edit and scroll touch modes on each click. The new mode goes
 * through the fragment rather than being set on the view directly.
 */
package app.project

import android.view.View
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView

class ScrollModeToggleListener(private val fragment: ItemEditFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val shapeEditView = fragment.requireView().findViewById<ShapeEditView>(R.id.drawView)
        when (shapeEditView.touchScrollMode) {
            ShapeEditView.TouchScrollMode.EDIT -> fragment.updateTouchScrollMode(ShapeEditView.TouchScrollMode.SCROLL)
            ShapeEditView.TouchScrollMode.SCROLL -> fragment.updateTouchScrollMode(ShapeEditView.TouchScrollMode.EDIT)
        }
    }
}
