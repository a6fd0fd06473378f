/*
 * Connects an item row's menu button to ItemAdapter's listener.
 */
package app.project

import android.view.View

/**
 * Reports a click as item action 2 for the holder's position, anchored on menuButton. Nothing
 * happens when the owner has no listener.
 */
class ItemMenuClickListener(val owner: ItemAdapter, private val holder: ItemViewHolder)
    : View.OnClickListener{
    override fun onClick(view: View?) {
        val l = owner.listener
        // adapterPosition is read at click time. It is NO_POSITION (-1) whenever RecyclerView has
        // no position for the holder.
        l?.onItemAction(holder.menuButton, holder.adapterPosition, 2)
    }
}
