/*
 * Dialog button handler that deletes every project selected in the project list; the pressed
 * button is not checked.
 */
package app.project

import android.content.DialogInterface

    internal class DeleteSelectedProjectsListener(private val fragment: ProjectListFragment) :
        DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            // The selection is taken before clearSelectionAndNotify runs. Each selected project is then
            // removed one at a time.
            val list: ArrayList<ProjectData> = fragment.projectViewAdapter.getSelectedProjects()
            fragment.projectViewAdapter.clearSelectionAndNotify()
            val ite: Iterator<ProjectData> = list.iterator()
            // An empty selection removes nothing. Otherwise removeProject runs once per selected
            // project, in the order getSelectedProjects returned them.
            while (ite.hasNext()) {
                val data: ProjectData = ite.next()
                fragment.removeProject(data)
            }
        }
    }
