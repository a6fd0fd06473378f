/*
 * Handles the item editor's clear image button through the draw controller, so removing the photo
 * goes through the same replaceImage path as loading one.
 */
package app.project

import android.view.View

/**
 * Clears the image only when there is one; undo/redo state is refreshed either way.
 */
class ClearImageListener(val editor: ItemEditFragment): View.OnClickListener {
    override fun onClick(view:View) {
        editor.drawController.apply {
            if (drawView.drawer.getBitmap() != null) {
                replaceImage(null)
            }
            editor.drawController.updateUndoRedo()
        }
    }
}
