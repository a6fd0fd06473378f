/*
 * Handles a tap on an item row's picture: logs it, then forwards it to ItemAdapter's listener.
 */
package app.project

import android.util.Log
import android.view.View

class ItemImageClickListener(val adapter: ItemAdapter, val item: ItemViewHolder):
   View.OnClickListener {
    override fun onClick(v: View?) {
        // v!! throws if the click arrives with a null view.
        Log.d("ItemViewAdapter",  "click imageView:${item.adapterPosition}");
        // Action code 0 marks an item click. Nothing happens if no listener is set.
        adapter.listener?.onItemAction(v!!, item.adapterPosition,0)
    }
}
