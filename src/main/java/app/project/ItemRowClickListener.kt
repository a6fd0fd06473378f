/*
 * Handles a tap anywhere on an item row, logging under the same tag as the picture and note
 * handlers. A row, picture or note tap therefore reaches the listener as the same action.
 */
package app.project

import android.util.Log
import android.view.View

class ItemRowClickListener(private val adapter: ItemAdapter, private val holder: ItemViewHolder) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // A click on the whole row is reported as action 0 with the holder's adapterPosition.
        // Nothing happens when no listener is set.
        Log.d("ItemViewAdapter", "click view:" + holder.adapterPosition)
        if (adapter.listener != null) {
            adapter.listener.onItemAction(view, holder.adapterPosition, 0)
        }
    }
}
