/*
 * Holds a row view and looks up its note text, image and menu button once, at creation, so binding
 * does not search the layout again. ItemActionListener reports an action code for a row position.
 */
package app.project

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.R

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView:View
    val commentView: TextView
    val drawView: ImageView
    val menuButton: ImageButton

    init {
        this.rootView = view
        commentView = view.findViewById<TextView>(R.id.txtComment)
        drawView = view.findViewById<ImageView>(R.id.drawView)
        menuButton = view.findViewById<ImageButton>(R.id.btnMenu)
    }

    interface ItemActionListener {
        fun onItemAction(view: View, position: Int, action: Int)
    }
}
