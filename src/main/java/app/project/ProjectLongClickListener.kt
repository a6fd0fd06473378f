/*
 * On a long click, toggles selection in selection mode; otherwise it reports code 1 with the row's
 * current position.
 */
package app.project

import android.view.View

class ProjectLongClickListener(
    private val adapter: ProjectListAdapter,
    private val holder: ProjectViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        if (adapter.selectionMode) {
            adapter.toggleSelection(holder.adapterPosition)
        } else {
            adapter.itemClickListener.onMenuClick(v, holder.adapterPosition, 1)
        }
        // Returning true consumes the long click, so no ordinary click follows it.
        return true
    }
}
