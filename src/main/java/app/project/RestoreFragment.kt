/*
 * Lets the user choose projects and layouts passed in its arguments and restores the chosen ones
 * into the local database. onCreate reads both lists. onViewCreated stacks header, project, header
 * and layout adapters in one RecyclerView and keeps the project and layout adapters, which the
 * buttons and performRestore read for the selections. Restore first checks by create_date whether
 * any selection already has a row and asks before overwriting; performRestore then writes rows in
 * a background lambda and reports counts. Exit and back both notify the target fragment, empty the
 * cache backup folder and pop the back stack.
 */
package app.project

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.R
import app.adapter.concat.ConcatAdapter
import app.adapter.binding.LayoutAdapter as HeaderAdapter
import unnamed.FlagClickListener
import java.io.File

class RestoreFragment : Fragment() {
    lateinit var projects: ArrayList<ProjectData>
    lateinit var layouts: ArrayList<FormData>
    lateinit var projectAdapter: RestoreProjectAdapter
    lateinit var layoutAdapter: LayoutAdapter

    /**
     * Restores every checked project and layout, matching existing rows by create_date. With no
     * match the row is inserted; with a match it is updated only when clearExisting is true,
     * otherwise skipped. For example, three checked projects with one already stored give a
     * project count of 3 when clearExisting is true and 2 when false.
     */
    fun performRestore(clearExisting: Boolean) {
        var projectCount = 0
        var layoutCount = 0
        // The second lambda builds the result dialog from projectCount and layoutCount, which the
        // first lambda writes, so it relies on running after the first has finished.
        FileController(requireActivity()).runBackgroundTask({
            val selectedProjects = projectAdapter
            val filename = requireArguments().getString("filename")
            val password = requireArguments().getString("password")

            var countRestore = 0
            // Without both a filename and a password no project is restored and projectCount stays
            // 0, but layouts are still processed below.
            if (filename != null && password != null) {
                val db = ProjectDatabase(requireContext(), "project,db")
                val sqlChecker = "SELECT modify_date FROM ${db.projectTable} WHERE create_date = ? LIMIT 1"
                selectedProjects.checkedPositions.forEach { position ->
                    val project = selectedProjects.projectList[position]
                    db.writableDatabase.rawQuery(
                        sqlChecker,
                        arrayOf(project.createDate.toString())
                    ).use { cursor ->
                        if (cursor.count == 0) {
                            db.insertProject(project)
                            // Project data is restored only when its row was inserted or updated;
                            // selected projects that are skipped as duplicates are left as they
                            // are.
                            restoreProject(requireActivity(), project, filename, password)
                            countRestore++
                        } else if (clearExisting) {
                            db.updateProject(project)
                            restoreProject(requireActivity(), project, filename, password)
                            countRestore++
                        }
                    }
                }
                db.close()
            }
            projectCount = countRestore

            // Layouts follow the same insert, update or skip rule but have no restore step and do
            // not depend on filename or password.
            val selectedLayouts = layoutAdapter
            val layoutDb = ProjectDatabase(requireContext(), "project,db")
            val layoutChecker = "SELECT modify_date FROM ${layoutDb.layoutTable} WHERE create_date = ? LIMIT 1"
            var countLayout = 0
            selectedLayouts.selectedSet.forEach { position ->
                val candidate = selectedLayouts.layoutList[position]
                layoutDb.writableDatabase.rawQuery(
                    layoutChecker,
                    arrayOf(candidate.createDate.toString())
                ).use { cursor ->
                    if (cursor.count == 0) {
                        layoutDb.insertForm(candidate)
                        countLayout++
                    } else if (clearExisting) {
                        layoutDb.updateForm(candidate)
                        countLayout++
                    }
                }
            }
            layoutDb.close()
            layoutCount = countLayout
        }
        ,{
            // Zero in both counts shows the nothing-restored message; otherwise the message is
            // formatted with the project and layout counts.
            AlertDialog.Builder(requireContext()).setTitle("Restore")
                .setMessage(if (projectCount == 0 && layoutCount == 0) getString(R.string.msg_nofile_restored)
                else getString(R.string.msg_restore_success, projectCount, layoutCount))
                .setPositiveButton("OK",NoOpClickListener)
                .setCancelable(false).show()
        })

    }

    // Reports the result to the target fragment and removes the extracted backup files
    fun finishRestore(){
        // Without a target fragment it returns here, so no result is sent and the backup files are
        // not deleted.
        val fragment = targetFragment ?: return
        fragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        requireContext().let { context ->
            // 清除相關的檔案
            File(context.cacheDir,"/backup").listFiles()?.forEach {
                it.delete()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The callback is registered against the view lifecycle, so it goes away with the view;
        // back then does the same as the Exit button in place of the default pop.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object:OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                finishRestore()
                parentFragmentManager.popBackStack()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments, and !! throws if either list
        // is missing, so callers must supply both.
        projects = requireArguments().getParcelableArrayList<ProjectData>("projects")!!
        layouts = requireArguments().getParcelableArrayList<FormData>("layouts")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_restore, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.btnExit).setOnClickListener {
            finishRestore()
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<Button>(R.id.btnRestore).setOnClickListener {
            if (arguments != null) {
                val selectedProjects = projectAdapter
                val projectDb = ProjectDatabase(requireActivity(), "project,db")
                val projectChecker = "SELECT modify_date FROM ${projectDb.projectTable} WHERE create_date = ? LIMIT 1"
                // use closes the database after the check, and any stops at the first checked
                // project whose create_date already has a row.
                val hasDuplicateProject = projectDb.readableDatabase.use { database ->
                    selectedProjects.checkedPositions.any { position ->
                        database.rawQuery(projectChecker, arrayOf(selectedProjects.projectList[position].createDate.toString())).use { it.count != 0 }
                    }
                }

                val selectedLayouts = layoutAdapter
                val layoutDb = ProjectDatabase(requireActivity(), "project,db")
                val layoutChecker = "SELECT modify_date FROM ${layoutDb.layoutTable} WHERE create_date = ? LIMIT 1"
                val hasDuplicateLayout = layoutDb.readableDatabase.use { database ->
                    selectedLayouts.selectedSet.any { position ->
                        database.rawQuery(layoutChecker, arrayOf(selectedLayouts.layoutList[position].createDate.toString())).use { it.count != 0 }
                    }
                }

                // Each selection found no match, so in performRestore every one takes the insert
                // path.
                if (!hasDuplicateProject && !hasDuplicateLayout) {
                    performRestore(true)
                }else{
                    // At least one selection already exists. YES and NO hand flags 0 and 1,
                    // together with this fragment, to FlagClickListener, and CANCEL only closes
                    // the dialog.
                    AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.warning_restore_overwrite)
                        .setPositiveButton("YES",FlagClickListener(0,this))
                        .setNegativeButton("NO",FlagClickListener(1,this))
                        .setNeutralButton("CANCEL",null)
                        .setCancelable(true).show()
                }
            }
        }

        // Toggles all projects: when not every one is checked, positions 0 until size are all
        // checked; otherwise all are cleared. With 5 projects and 2 checked, one press checks all
        // 5 and the next clears them. Layouts are not affected.
        requireView().findViewById<Button>(R.id.btnSelectAll).setOnClickListener {
            projectAdapter.apply {
                if (projectList.size != checkedPositions.size) {
                    checkedPositions.clear()
                    checkedPositions.addAll(0 until projectList.size)
                }else{
                    checkedPositions.clear()
                }
                notifyDataSetChanged()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvProjects).adapter = null
        // Adapters are shown in the order added: project header, projects, layout header, layouts.
        // projectAdapter and layoutAdapter are first assigned here, which is why click handlers
        // can use them. HeaderAdapter is the aliased app.adapter.binding.LayoutAdapter, while the
        // plain LayoutAdapter is the selectable one from this package.
        requireView().findViewById<RecyclerView>(R.id.rvProjects).adapter = ConcatAdapter<RecyclerView.Adapter<*>>(requireContext()).apply {
            addAdapter(HeaderAdapter(requireContext(), R.layout.restore_project_header))
            projectAdapter = RestoreProjectAdapter(requireContext() ,projects)
            addAdapter(projectAdapter)
            addAdapter(HeaderAdapter(requireContext(), R.layout.restore_layout_header))
            layoutAdapter = LayoutAdapter(requireContext(), layouts)
            addAdapter(layoutAdapter)
        }
        val layoutManager= LinearLayoutManager(requireActivity().applicationContext).apply { orientation= LinearLayoutManager.VERTICAL }
        requireView().findViewById<RecyclerView>(R.id.rvProjects).layoutManager = layoutManager
        val itemDecoration = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.rvProjects).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.rvProjects).layoutManager = layoutManager
    }
}
