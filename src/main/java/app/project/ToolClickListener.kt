/*
 * Connects the item editor's tool button to its draw controller.
 */
package app.project

import android.view.View

/**
 * Only opens the draw controller's tool dialog; nothing is reset here.
 */
class ToolClickListener(val editor:ItemEditFragment): View.OnClickListener {
    override fun onClick(view:View) {
        editor.drawController.showToolDialog()
    }

}
