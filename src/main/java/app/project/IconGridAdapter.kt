package app.project

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.R

class IconGridAdapter(
    val mItems: ArrayList<TextItem>,
    val mListner: ItemCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // An icon of 0 marks a header row. Any other icon is a drawable resource, which also
        // makes the row clickable.
        return if (mItems[position].icon == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder2 = holder as IconViewHolder
        val item = mItems[position]

        holder2.title.text = item.text

        val icon = item.icon
        if (icon != 0) {
            // The icon is drawn above the text as the top compound drawable, at its intrinsic
            // size.
            holder2.title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, icon, 0, 0
            )
            // The listener keeps the position from bind time, so it must be rebound when items
            // move.
            holder2.title.setOnClickListener(GridItemClickListener(this, position))
        } else {
            // Header rows get no click listener and are not selectable.
            holder2.title.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val li = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = if (viewType == 0) {
            li.inflate(R.layout.icon_grid_menu_header, null)
        } else {
            li.inflate(R.layout.icon_grid_menu_item, null)
        }
        return IconViewHolder(view)
    }

    class IconViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txtItem)
    }
}
