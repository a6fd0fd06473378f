/*
 * Holds one project card's views for the project list's RecyclerView, looked up once when the
 * holder is built so that binding can reuse them. rootView is the view the holder was built with,
 * and OnMenuClickListener is the callback shape for menu actions.
 */
package app.project

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.R

/**
 * The layout must contain all four ids. Otherwise findViewById yields null and these non-null
 * properties throw.
 */
class ProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val commentText: TextView = view.findViewById(R.id.txtComment)
    val dateText: TextView = view.findViewById(R.id.txtDate)
    val menuButton : ImageButton = view.findViewById(R.id.btnMenu)
    val cardView: CardView = view.findViewById(R.id.cardView)
    val rootView: View = view

    /**
     * Reports the clicked view, the adapter position and the chosen action id.
     */
    interface OnMenuClickListener {
        fun onMenuClick(view: View, position: Int, actionId: Int)
    }
}
