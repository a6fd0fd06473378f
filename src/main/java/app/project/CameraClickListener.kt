/*
 * Forwards every click to the fragment's permissionRequest launcher.
 */
package app.project

import android.view.View

class CameraClickListener(private val fragment: ItemEditFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.permissionRequest.launch()
    }
}
