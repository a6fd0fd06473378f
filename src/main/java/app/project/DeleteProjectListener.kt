/*
 * Dialog button handler that deletes the one project fixed when the listener was built, through
 * ProjectListFragment.removeProject.
 */
package app.project

import android.content.DialogInterface

internal class DeleteProjectListener(private val fragment: ProjectListFragment, private val item: ProjectData) : DialogInterface.OnClickListener {
	/**
	 * The button index is ignored, so any button using this listener removes the project.
	 */
	override fun onClick(dialog: DialogInterface, which: Int) {
		fragment.removeProject(item)
	}
}
