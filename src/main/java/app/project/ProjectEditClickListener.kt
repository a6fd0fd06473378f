/*
 * Reports a tap on a row's menu button as code 2, passing the button view and the row's current
 * position.
 */
package app.project

import android.view.View

/**
 * 画面内のアイテムのイベントリスナークラス
 */

class ProjectEditClickListener(
    private val adapter: ProjectListAdapter,
    private val holder: ProjectViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.itemClickListener.onMenuClick(holder.menuButton, holder.adapterPosition, 2)
    }
}
