/*
 * Wraps another ItemCallback so that a selection is passed on first and the dialog is dismissed
 * afterwards.
 */
package app.project

import androidx.appcompat.app.AlertDialog

class DismissingItemListener(private val delegate: ItemCallback, private val dialog: AlertDialog) :
    ItemCallback {
    override fun onItemSelected(item: TextItem) {
        delegate.onItemSelected(item)
        dialog.dismiss()
    }
}
