/*
 * Handles a tap on an item row's note. It reports the same action 0 as a picture tap, so only the
 * passed view tells the two apart.
 */
package app.project

import android.util.Log
import android.view.View

internal class ItemNoteClickListener(private val adapter: ItemAdapter, private val item: ItemViewHolder) : View.OnClickListener {
	override fun onClick(view: View) {
		Log.d("ItemViewAdapter", "click textView:${item.adapterPosition}")
		// Always reports action 0; nothing happens when no listener is set.
		adapter.listener?.onItemAction(view, item.adapterPosition, 0)
	}
}
