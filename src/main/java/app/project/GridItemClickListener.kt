/*
 * Forwards a cell click to the adapter's listener, passing the item at the position captured when
 * the listener was created.
 */
package app.project

import android.view.View

class GridItemClickListener(val adapter: IconGridAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = adapter.mItems[position]
        adapter.mListner.onItemSelected(item)
    }
}
