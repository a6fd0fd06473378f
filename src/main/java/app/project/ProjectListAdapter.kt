/*
 * Binds each ProjectData to a card showing its name and creation date, and switches rows between
 * normal and selection display. The click listeners read selectionMode when the click happens. In
 * selection mode they toggle selection; otherwise they report to itemClickListener with code 0 for
 * a click, 1 for a long click and 2 for the menu button.
 */
package app.project

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.contains
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * プロジェクトの一覧アダプター
 */
class ProjectListAdapter(
    var context: Context,
    val itemClickListener: ProjectViewHolder.OnMenuClickListener,
    val projects: ArrayList<ProjectData>
) : SelectableAdapter<RecyclerView.ViewHolder>() {

    /**
     * Read only in onBindViewHolder and by the listeners, so rows change their look only after
     * they are rebound.
     */
    var selectionMode: Boolean = false

    override fun getItemCount(): Int {
        return projects.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder2 = holder as ProjectViewHolder
        val project = projects[position]

        holder2.commentText.text = project.projectName
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        holder2.dateText.text = sdf.format(project.createDate)

        // リストの透明色背景を取得
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorBackgroundFloating, typedValue, true)
        // If the theme attribute does not resolve to a color, -1 is used, which as an ARGB int is
        // opaque white.
        var bgColor = -1
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            bgColor = typedValue.data
        }

        if (selectionMode) {
            // INVISIBLE hides the menu button but keeps its space, so the row layout does not
            // shift in selection mode.
            holder2.menuButton.visibility = View.INVISIBLE
            if (selectedPositions.contains(position)) {
                holder2.cardView.setBackgroundColor(ColorConstants.accentColor)
            } else {
                holder2.cardView.setBackgroundColor(bgColor)
            }
        } else  {
            holder2.cardView.setBackgroundColor(bgColor)
            holder2.menuButton.visibility = View.VISIBLE
        }

        holder2.menuButton.setOnClickListener(ProjectEditClickListener(this, holder2))
        holder2.rootView.setOnClickListener(ProjectClickListener(this, position, holder2))
        // A view holds a single click listener, so this replaces the ProjectClickListener set on
        // the line before. Both act the same for a click.
        holder2.rootView.setOnClickListener(ProjectSelectClickListener(this, holder2))
        holder2.rootView.setOnLongClickListener(ProjectLongClickListener(this, holder2))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.project_view_adapter, parent, false)
        return ProjectViewHolder(view)
    }

    /**
     * Each selected position must still index projects. The order follows selectedPositions.
     */
    fun getSelectedProjects(): ArrayList<ProjectData> {
        val result = ArrayList<ProjectData>()
        for (position in getSelectedPositions()) {
            result.add(projects[position])
        }
        return result
    }
}
