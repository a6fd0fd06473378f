package app.project

import android.content.DialogInterface
import android.widget.EditText

internal class RenameDialogListener(
    private val fragment: ProjectListFragment,
    private val shape: ProjectData,
    private val editText: EditText
) : DialogInterface.OnClickListener {
    /**
     * Any text, including an empty string, is stored. The name changes in memory and in the
     * database before notifyDataSetChanged() runs on the adapter.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val str: String = this.editText.getText().toString()
        this.shape.projectName = str
        fragment.dbHelper.updateProject(this.shape)
        fragment.projectViewAdapter.notifyDataSetChanged()
    }
}
