/*
 * Dismisses the dialog, then passes the item at the clicked index to the owner's onItemSelected.
 * The index must be within items.
 */
package app.project

import android.content.DialogInterface

class DialogItemClickListener(
    private val owner: LabelCallback,
    private val items: ArrayList<TextLabel>
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        di?.dismiss()
        val item = items[which]
        owner.onItemSelected(item)
    }
}
