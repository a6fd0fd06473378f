/*
 * Dialog button handler: removes the owner's item at its position, notifies the adapter, then
 * saves the project.
 */
package app.project

import android.content.DialogInterface

class DeleteItemListener(private val owner: ProjectEditFragment, private val position:Int):
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        owner.apply {
            items.removeAt(position)
            itemAdapter.notifyItemRemoved(position)
            saveProject()
        }
    }

}
