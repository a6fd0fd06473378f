package app.project

import android.content.DialogInterface
import android.widget.EditText

internal class RenameDialogListener(
    private val fragment: ProjectListFragment,
    private val project: ProjectData,
    private val editText: EditText
) : DialogInterface.OnClickListener {
    /**
     * Any text, including an empty string, is stored. The name changes in memory and in the
     * database before notifyDataSetChanged() runs on the adapter.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val str: String = this.editText.getText().toString()
        this.project.projectName = str
        fragment.dbHelper.updateProject(this.project)
        fragment.projectViewAdapter.notifyDataSetChanged()
    }
}
