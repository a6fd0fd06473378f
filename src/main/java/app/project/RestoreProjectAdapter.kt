/*
 * Lists projects in a RecyclerView with a checkbox per row and tracks the ticked rows in
 * checkedPositions, a set of row positions. Each bind shows the project name and sets the checkbox
 * from the set. It then attaches a ProjectCheckListener for that position, so later taps update
 * the set.
 */
package app.project

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.R

class RestoreProjectAdapter(val context: Context,
                            val projectList: ArrayList<ProjectData>)
  : RecyclerView.Adapter<RestoreProjectAdapter.RestoreProjectViewHolder>() {
  class RestoreProjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.txtName)
    val checkBox: CheckBox = view.findViewById(R.id.chkSelected)
  }

  override fun getItemCount(): Int {
    return projectList.size
  }

  override fun onBindViewHolder(holder: RestoreProjectViewHolder, position: Int) {
    val project = projectList[position]
    holder.nameView.text = project.projectName
    // firstOrNull returns the position itself, so the test is against null; row 0 still counts as
    // checked.
    val checked = checkedPositions.firstOrNull { it == position }
    // detach the listener of a recycled holder so it does not react to the state set below
    holder.checkBox.setOnCheckedChangeListener(null)
    holder.checkBox.isChecked = (checked != null)
    // Attached only after the state is set, so only user changes reach the set.
    holder.checkBox.setOnCheckedChangeListener(ProjectCheckListener(this, position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestoreProjectViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.restore_project_adapter, parent, false)

    return RestoreProjectViewHolder(view)
  }

  /**
   * Holds positions, not projects, so entries refer to indexes in projectList; it starts empty,
   * leaving every row unticked.
   */
  val checkedPositions = mutableSetOf<Int>()
}
