/*
 * Keeps a ContextMenuRecyclerView and its empty view in step with the adapter. The change,
 * range-change, insert and remove callbacks all rerun one check, so after each such change exactly
 * one of the two views is shown. Nothing happens until both the adapter and the empty view are
 * set.
 */
package app.project

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.ContextMenuRecyclerView

public class EmptyViewObserver : RecyclerView.AdapterDataObserver {
    private val recyclerView: ContextMenuRecyclerView

    public constructor(recyclerView: ContextMenuRecyclerView) : super() {
        this.recyclerView = recyclerView
    }

    override fun onChanged() {
        updateEmptyState()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        updateEmptyState()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        updateEmptyState()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        updateEmptyState()
    }

    fun updateEmptyState() {
        // When either the adapter or the empty view is null, the visibilities are left as they
        // were.
        if (recyclerView.getAdapter() != null && recyclerView.emptyView != null) {
            // With itemCount 0 the empty view becomes VISIBLE and the list GONE; with itemCount 3
            // the reverse.
            val isEmpty: Boolean = recyclerView.getAdapter()!!.itemCount == 0

            recyclerView.emptyView!!
                .setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
            recyclerView.setVisibility(if (isEmpty) View.GONE else View.VISIBLE)
        }
    }
}
