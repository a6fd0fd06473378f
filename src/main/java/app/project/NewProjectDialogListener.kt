/*
 * Positive button handler of the new project dialog. It builds a project from the typed title,
 * stores it through dbHelper, puts it first in the list adapter and opens it.
 */
package app.project

import android.content.DialogInterface
import android.widget.EditText
import java.util.Date

class NewProjectDialogListener(
    private val fragment: ProjectListFragment,
    private val titleInput: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // One timestamp feeds both fields, so a new project starts with modifyDate == createDate.
        val createdAt = Date().time
        // The title is used exactly as typed, so an empty field gives an empty project name; note
        // and script start empty.
        val newProject = ProjectData(
            projectName = titleInput.text.toString(),
            note = "",
            projectScript = "",
            createDate = createdAt,
            modifyDate = createdAt,
            eraseDate = 0
        )
        fragment.dbHelper.insertProject(newProject)
        // Inserting at index 0 makes openProject(0) open this new entry.
        fragment.projectViewAdapter.projects.add(0, newProject)
        fragment.openProject(0)
    }
}
