/*
 * On each click, opens a chooser for picking a JPEG image, with the fragment receiving the result
 * under request code 100.
 */
package app.project

import android.content.Intent
import android.view.View

class PickPhotoClickListener(private val fragment: ItemEditFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val i = Intent()
        i.type = "image/jpeg"
        i.action = Intent.ACTION_PICK

        fragment.startActivityForResult(
            Intent.createChooser(i, "Choose Photos"),
            100
        )
    }
}
