/*
 * Runs the contextual action mode for multi-selecting projects in ProjectListFragment. Starting
 * the mode hides the FAB, puts the adapter in selection mode, optionally preselects one row and
 * inflates the delete and backup menu. Ending the mode reverses each step and clears the
 * selection. Delete asks for confirmation before DeleteSelectedProjectsListener acts. Backup
 * launches the fragment's reqShowBackupSelected request.
 */
package app.project

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenverex.reportphotobook.R

/**
 * A negative index starts the mode with no row preselected.
 */
internal class SelectionCallback(val fragment: ProjectListFragment, val index: Int) : ActionMode.Callback {
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_delete_selected -> {
                fragment.run {
                    // With no selection, the delete action is still consumed but no dialog appears.
                    if (hasSelectedProjects()) {
                        // If building or showing the confirmation throws, the exception text is
                        // shown instead in an error dialog that cannot be cancelled.
                        try {
                            AlertDialog.Builder(requireContext()).apply {
                                setMessage(R.string.msg_alert_really_delete_selected)
                                // this@run is the fragment, which the listener uses when OK is
                                // pressed.
                                setPositiveButton("OK", DeleteSelectedProjectsListener(this@run))
                                setNegativeButton("Cancel", null)
                                setCancelable(true)
                            }.show()
                        }
                        catch (e: Exception) {
                            AlertDialog.Builder(requireContext()).apply {
                                setTitle(getString(R.string.title_error))
                                setMessage(e.toString())
                                // Only closes the dialog
                                setPositiveButton("OK") { _, _ -> }
                                setCancelable(false)
                            }.show()
                        }
                    }
                }
                true
            }
            R.id.action_backup_selected -> {
                fragment.reqShowBackupSelected.launch()
                true
            }
            else -> false
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        fragment.requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
        fragment.projectViewAdapter.selectionMode = true
        // The row is toggled before the full notify, so the first redraw already shows it as
        // selected.
        if (index >= 0) fragment.projectViewAdapter.toggleSelection(index)
        fragment.projectViewAdapter.notifyDataSetChanged()
        mode?.menuInflater?.inflate(R.menu.action_menu_project, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Returning false means the menu is never changed after onCreateActionMode inflates it.
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        fragment.requireView().findViewById<FloatingActionButton>(R.id.fab).show()
        fragment.projectViewAdapter.selectionMode = false
        // The selection is cleared together with selection mode, so a later action mode starts
        // empty.
        fragment.projectViewAdapter.clearSelectionAndNotify()
        fragment.projectViewAdapter.notifyDataSetChanged()
    }
}
