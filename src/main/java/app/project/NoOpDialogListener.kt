/*
 * A dialog click listener that ignores every click, shared as a singleton.
 */
package app.project

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        return
    }
}
