/*
 * On a row click, toggles the row's selection in selection mode; otherwise it reports code 0 with
 * the holder's current adapter position.
 */
package app.project

import android.view.View

class ProjectClickListener(
    private val adapter: ProjectListAdapter,
    private val position: Int,
    private val holder: ProjectViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (adapter.selectionMode) {
            adapter.toggleSelection(holder.adapterPosition)
        } else {
            adapter.itemClickListener.onMenuClick(v, holder.adapterPosition, 0)
        }
    }
}
