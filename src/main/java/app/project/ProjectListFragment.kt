/*
 * Lists the stored projects through a ProjectListAdapter whose list is loaded from ProjectDatabase
 * in onCreate, and turns user actions into dialogs or child fragments. Row taps, long presses and
 * row-menu clicks arrive through onMenuClick. Backup and restore go through storage-permission
 * requesters built in onAttach, which lead to password dialogs or a file browser.
 * ProjectEditFragment and RestoreFragment are opened with this fragment as their target, and their
 * results come back through onActivityResult to update the adapter's projects list. The adapter is
 * created in onCreate, and later lifecycle methods use it without checking.
 */
package app.project

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.core.util.size
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenverex.reportphotobook.ContextMenuRecyclerView
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import app.project.filebrowser.FileBrowserDialog
import app.project.filebrowser.FileNameFilter
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.PermissionsRequester
import permissions.dispatcher.ktx.constructPermissionsRequest
import java.io.File

class ProjectListFragment : Fragment(), ProjectViewHolder.OnMenuClickListener {
    /**
     * Backing field for dbHelper: null until first accessed, then reused.
     */
    private var mDbHelper: ProjectDatabase? = null
    /**
     * The adapter's projects list is edited in place here, and each edit is followed by the
     * matching notify call so the rows stay in step.
     */
    lateinit var projectViewAdapter: ProjectListAdapter
    /**
     * Each requester asks for WRITE_EXTERNAL_STORAGE and runs its target method once the
     * permission is granted. They are assigned in onAttach, so launch() must not run before
     * attachment.
     */
    private lateinit var reqShowBackup: PermissionsRequester
    lateinit var reqShowBackupSelected: PermissionsRequester
    private lateinit var reqShowRestore: PermissionsRequester

    /**
     * Passed to setTargetFragment so that onActivityResult can tell an edit result (100) from a
     * restore result (102).
     */
    private val requestCodeEdit: Int = 100
    private val requestCodeRestore: Int = 102

    /**
     * Removes the row first, then the database entry. A project not found in the list (index -1)
     * is still deleted from the database. Any exception is shown in an OK-only error dialog that
     * cannot be cancelled.
     */
    fun removeProject(pd: ProjectData) {
        try {
            val index: Int = projectViewAdapter.projects.indexOf(pd)
            if (index >= 0) {
                projectViewAdapter.projects.removeAt(index)
                projectViewAdapter.notifyItemRemoved(index)
            }
            dbHelper.deleteProject(pd)
        } catch (exc: Exception) {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.title_error))
                .setMessage(exc.toString())
                .setPositiveButton("OK", DialogInterface.OnClickListener { _, _ -> })
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Opens the database with requireActivity() on first access, so that first access must happen
     * while the fragment is attached. Later calls return the same instance.
     */
    val dbHelper: ProjectDatabase
        get() {
            if (mDbHelper == null) {
                mDbHelper = ProjectDatabase(requireActivity(), "project,db")
            }
            return mDbHelper!!
        }


    /**
     * Shows the action bar only when the host is MainActivity, then gives the adapter the current
     * context.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activityCompat: FragmentActivity = requireActivity()
        if (activityCompat is MainActivity) {
            var actionBar: ActionBar? = activityCompat.supportActionBar
            if (actionBar != null) {
                actionBar.show()
            }
        }

        projectViewAdapter.context = requireContext()
    }


    /**
     * Results without data, or not RESULT_OK, are ignored. An edit result is matched by
     * createDate: if row 2 has the same createDate, row 2 is replaced and rebound with the project
     * as payload. With no match, the project is inserted at the top as a new row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == requestCodeEdit) {
            // An edit result without a "project" extra is dropped.
            val project = data.getParcelableExtra<ProjectData>("project") ?: return
            var found: Int = -1

            for (i in 0..<projectViewAdapter.projects.size) {
                if (projectViewAdapter.projects[i].createDate == project.createDate) {
                    found = i
                    break
                }
            }

            if (found >= 0) {
                projectViewAdapter.projects[found] = project
                projectViewAdapter.notifyItemRangeChanged(found, 1, project)
            } else {
                projectViewAdapter.projects.add(0, project)
                projectViewAdapter.notifyItemRangeInserted(0, 1)
            }
        } else if (requestCode == requestCodeRestore) {
            val activity: FragmentActivity = requireActivity()

            // After a restore, every project is reloaded from the database and a new adapter is
            // built around that list.
            val projects: ArrayList<ProjectData> = dbHelper.loadProjects()
            projectViewAdapter = ProjectListAdapter(activity, this, projects)
            projectViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * True when at least one position is marked as selected in the adapter.
     */
    fun hasSelectedProjects(): Boolean {
        return projectViewAdapter.selectedPositions.size > 0
    }

    /**
     * Sends the project at position as the "project" argument, with requestCodeEdit as target
     * code, so the edited copy returns through onActivityResult. The position must lie within
     * projects, or get throws.
     */
    fun openProject(position: Int) {
        val pd: ProjectData = projectViewAdapter.projects.get(position)
        val fragment = ProjectEditFragment()
        fragment.setTargetFragment(this, requestCodeEdit)
        val bundle = Bundle()
        bundle.putParcelable("project", pd)
        fragment.setArguments(bundle)
        showFragment(fragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // All three requesters share the same permission and the same onShowRationale; they differ
        // only in the method run once access is granted.
        reqShowBackup = constructPermissionsRequest(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::onShowRationale,
            requiresPermission = ::showBackupAllProject
        )

        // request permission
        reqShowRestore = constructPermissionsRequest(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::onShowRationale,
            requiresPermission = ::showRestoreProject
        )

        // request permission
        reqShowBackupSelected = constructPermissionsRequest(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::onShowRationale,
            requiresPermission = ::showBackupSelected
        )
    }

    /**
     * Goes straight on to the system prompt without showing any rationale text.
     */
    private fun onShowRationale(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * Asks for the password twice through the two fields of password_input_2. Both fields go to
     * PasswordBackupListener, which acts when Ok is pressed; no other button is set.
     */
    private fun showBackupAllProject() {
        val dialogView: View = LayoutInflater.from(requireActivity())
            .inflate(R.layout.password_input_2, null)
        val pw1: EditText = dialogView.findViewById<EditText>(R.id.editText1)
        val pw2: EditText = dialogView.findViewById<EditText>(R.id.editText2)

        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.password_1)
            .setView(dialogView)
            .setPositiveButton("Ok", PasswordBackupListener(this, pw1, pw2))
            .show()
    }

    /**
     * Opens a file browser at the folder stored under "current_path" in the app's default
     * preferences. When no path is stored, the external storage root is used. A stored folder that
     * no longer exists leaves the browser at its own start path.
     */
    private fun showRestoreProject() {
        val activity: FragmentActivity = requireActivity()
        val browserDialog = FileBrowserDialog(activity)
        val root: File = Environment.getExternalStorageDirectory()
        val prefs: SharedPreferences =
            activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0)
        // getString returns the root path when the key is missing.
        val path: String = prefs.getString("current_path", root.getPath())!!

        val dir = File(path)
        if (dir.exists()) {
            browserDialog.startPath = path
            browserDialog.reload()
        }

        browserDialog.fileIcon = activity.getDrawable(R.drawable.ic_file)
        browserDialog.folderIcon = activity.getDrawable(R.drawable.ic_folder)
        // Case-insensitive match on the .rpb extension: "Site.RPB" is listed, "site.pdf" is not.
        browserDialog.filter = FileNameFilter(browserDialog, "(?i:.+\\.(rpb))")

        // The listener gets the preferences and the dialog along with this fragment.
        browserDialog.listener = FileSelectListener(this, prefs, browserDialog)

        browserDialog.show()
    }

    private fun showBackupSelected() {
        // Does nothing when no project is selected. Otherwise it shows the same two-field password
        // dialog as a full backup, handled by PasswordBackupWithListListener.
        if (hasSelectedProjects()) {
            val dialogView: View = LayoutInflater.from(requireActivity())
                .inflate(R.layout.password_input_2, null)
            val pw1: EditText = dialogView.findViewById<EditText>(R.id.editText1)
            val pw2: EditText = dialogView.findViewById<EditText>(R.id.editText2)

            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.password_1)
                .setView(dialogView)
                .setPositiveButton("Ok", PasswordBackupWithListListener(this, pw1, pw2))
                .show()
        }
    }

    /**
     * Passes the project and layout lists, file name and password to RestoreFragment as arguments;
     * either list may be null. The requestCodeRestore target code makes its OK result reload the
     * list in onActivityResult.
     */
    fun startRestore(
        aryProjects: ArrayList<ProjectData>?,
        aryLayouts: ArrayList<FormData>?,
        fileName: String,
        passWord: String
    ) {
        val formFragment = RestoreFragment()
        formFragment.setTargetFragment(this, requestCodeRestore)
        val bundle = Bundle()
        bundle.putParcelableArrayList("projects", aryProjects)
        bundle.putParcelableArrayList("layouts", aryLayouts)
        bundle.putString("filename", fileName)
        bundle.putString("password", passWord)
        formFragment.setArguments(bundle)
        showFragment(formFragment)
    }

    /**
     * Replaces the content of R.id.contents in the parent fragment manager and adds the step to
     * the back stack, so Back returns to this list.
     */
    fun showFragment(fragment: Fragment) {
        val ft: FragmentTransaction = getParentFragmentManager().beginTransaction()
        ft.addToBackStack(null)
        ft.replace(R.id.contents, fragment)
        ft.commit()
    }

    /**
     * Loads all projects and builds the adapter here, before onActivityCreated and onViewCreated,
     * which both use projectViewAdapter directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        val context = requireContext()
        val projects: ArrayList<ProjectData> = dbHelper.loadProjects()

        projectViewAdapter = ProjectListAdapter(context, this, projects)
    }

    /**
     * Inflate with own menu option
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_projectlist, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Action 0 opens the project and 1 starts a selection action mode at that position. Action 2
     * shows a popup anchored on the row view with delete, rename and open. Any other action is
     * ignored.
     */
    override fun onMenuClick(view: View, position: Int, action: Int) {
        if (action == 0) {
            openProject(position)
        } else if (action == 1) {
            requireActivity().startActionMode(SelectionCallback(this, position))
        } else if (action == 2) {
            val popupMenu = PopupMenu(requireActivity(), view)
            popupMenu.inflate(R.menu.context_menu_project)

            // On menu item click
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.getItemId()) {
                        R.id.action_delete -> {
                            // Deletion waits for confirmation; DeleteProjectListener receives this
                            // fragment and the project when OK is pressed.
                            val pd: ProjectData = projectViewAdapter.projects.get(position)
                            AlertDialog.Builder(requireActivity())
                                .setMessage(R.string.alert_really_delete)
                                .setPositiveButton("OK", DeleteProjectListener(this@ProjectListFragment, pd))
                                .setNegativeButton("Cancel", null)
                                .setCancelable(true).show()
                        }

                        R.id.action_edit -> {
                            // The rename field is filled in with the current name;
                            // RenameDialogListener gets the project and the field.
                            val pd: ProjectData = projectViewAdapter.projects.get(position)

                            // project name input
                            val editText: EditText = EditText(requireActivity())
                            editText.setHint(getString(R.string.hint_project_name))
                            editText.setText(pd.projectName)

                            AlertDialog.Builder(requireActivity())
                                .setTitle(R.string.title_project_name)
                                .setView(editText)
                                .setPositiveButton(
                                    "OK",
                                    RenameDialogListener(this@ProjectListFragment, pd, editText)
                                )
                                .show()
                        }

                        R.id.action_open -> openProject(position)
                    }
                    // Consumes every click, including ids not handled above.
                    return true
                }
            })

            popupMenu.show()
        }
    }

    /**
     * Backup-all and restore both go through their permission requesters first. Unhandled items
     * return false so other handlers can take them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuItem = item.getItemId()
        return when (menuItem) {
            R.id.action_backupall -> {
                reqShowBackup.launch()
                true
            }

            R.id.action_restore -> {
                reqShowRestore.launch()
                true
            }

            else -> false
        }
    }

    /**
     * Wires the list: context menu, empty view, add button, adapter, vertical layout and dividers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject)
            .setOnCreateContextMenuListener(this)

        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject)
            .emptyView = requireView().findViewById<TextView>(R.id.txt_empty_view)

        // set add project
        val fab: FloatingActionButton = requireView().findViewById<FloatingActionButton>(R.id.fab)
        // The add button asks for a project name; NewProjectDialogListener gets the field on OK,
        // and CANCEL does nothing.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editText: EditText = EditText(requireActivity())
                editText.setHint(getString(R.string.hint_project_name))

                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.title_project_name)
                    .setView(editText)
                    .setPositiveButton("OK", NewProjectDialogListener(this@ProjectListFragment, editText))
                    .setNegativeButton("CANCEL", DialogInterface.OnClickListener { _, _ -> }).show()
            }
        })

        Log.d("ProjectListFragment", "onViewCreated" + projectViewAdapter.selectionMode)

        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject)
            .adapter = projectViewAdapter

        val mLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject).setLayoutManager(mLayoutManager)

        // Divider
        val dividerItemDecoration =
            DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)

        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject)
            .addItemDecoration(dividerItemDecoration)

        requireView().findViewById<ContextMenuRecyclerView>(R.id.rvProject)
            .setLayoutManager(mLayoutManager)


        // The adapter is created in onCreate and outlives the view, so selection mode can already
        // be on when the view is built again. In that case the action mode is started again with
        // position -1.
        if (projectViewAdapter.selectionMode) {
            requireActivity().startActionMode(SelectionCallback(this, -1))
        }
    }
}
