/*
 * Extends RecyclerView so long-pressed children produce a context menu carrying their adapter
 * position and item id, and keeps an empty view in step through an EmptyViewObserver.
 * showContextMenuForChild stores the info that getContextMenuInfo later returns.
 */
package com.fenverex.reportphotobook

import android.content.Context
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.project.EmptyViewObserver

class ContextMenuRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    @JvmField
    var contextMenuInfo: AdapterContextMenuInfo? = null

    var emptyView: View? = null

    override fun getContextMenuInfo(): ContextMenu.ContextMenuInfo? {
        return contextMenuInfo
    }

    private val emptyViewObserver = EmptyViewObserver(this)

    override fun setAdapter(adapter: Adapter<*>?) {
        // The previous adapter, or the same one set again, stops driving the empty state.
        getAdapter()?.unregisterAdapterDataObserver(emptyViewObserver)
        super.setAdapter(adapter)

        adapter?.registerAdapterDataObserver(emptyViewObserver)
        // Refresh now so the empty state matches the new adapter, or null, before any data change
        // arrives.
        emptyViewObserver.updateEmptyState()
    }

    override fun showContextMenuForChild(originalView: View): Boolean {
        val position: Int = getChildAdapterPosition(originalView)

        // A child with no adapter position gives a negative value; no menu is shown, and the
        // previously stored info stays.
        return if (position >= 0) {
            // A position of 0 or more means an adapter is attached, so the non-null assertion
            // holds.
            val longId: Long = adapter!!.getItemId(position)
            contextMenuInfo = AdapterContextMenuInfo(position, longId)
            super.showContextMenuForChild(originalView)
        } else {
            false
        }
    }

    class AdapterContextMenuInfo(
        val position: Int,
        val id: Long
    ) : ContextMenu.ContextMenuInfo {
    }
}
