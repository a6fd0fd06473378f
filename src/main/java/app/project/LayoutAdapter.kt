/*
 * Shows each FormData by name in a RecyclerView row with a checkbox, and tracks which rows are
 * checked by position in selectedSet. Binding restores each row's checkbox from that set and
 * attaches a SelectionListener, which writes later changes back to the set.
 */
package app.project

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R

class LayoutAdapter(val context:Context, val layoutList:ArrayList<FormData>) : RecyclerView.Adapter<LayoutAdapter.LayoutHolder>() {
    class LayoutHolder(view:View):RecyclerView.ViewHolder(view){
        val nameView = itemView.findViewById<TextView>(R.id.txtName)
        val checkBox = itemView.findViewById<CheckBox>(R.id.chkSelected)
    }

    /**
     * Positions of checked rows, which RestoreFragment reads to pick the layouts to restore; they
     * match items only while layoutList keeps its order and size.
     */
    val selectedSet = mutableSetOf<Int>()

    override fun getItemCount()=layoutList.size

    override fun onBindViewHolder(holder:LayoutHolder, position: Int) {
        layoutList[position].apply {
            holder.nameView.text = name
            // Holders are recycled, so the checked state is always taken from selectedSet; the
            // previous position's listener is detached first so setting it changes nothing there.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = selectedSet.contains(position)
            // A new listener is made on each bind and captures this row's position, so a toggle
            // updates the entry for the item now shown and not one bound earlier.
            holder.checkBox.setOnCheckedChangeListener(SelectionListener(this@LayoutAdapter ,position))
        }
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType: Int): LayoutHolder {
        return LayoutHolder(LayoutInflater.from(context).inflate(R.layout.restore_project_adapter, parent, false))
    }
}
