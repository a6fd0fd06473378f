/*
 * Edits one project's list of photo items: the items are rebuilt from the project passed in the
 * arguments, shown in a list whose rows can be dragged into a new order, and written back through
 * saveProject after changes. saveProject serializes the whole list to JSON, stores it in the
 * project and updates the database row. The item editor, Excel creation and page settings each
 * replace the content container, with this fragment set as their target and a request code.
 * selectedPosition records which row the item editor was opened for, so onActivityResult can
 * replace that row, or append when it is -1. On back press the project is passed to this
 * fragment's own target before the back stack is popped.
 */
package app.project

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.excel.create.ExcelCreateFragment
import app.pagesetting.PageSettingFragment
import com.fenverex.reportphotobook.ContextMenuRecyclerView
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.leinardi.android.speeddial.SpeedDialView
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import permissions.dispatcher.ktx.PermissionsRequester
import permissions.dispatcher.ktx.constructPermissionsRequest
import java.util.Collections
import java.util.Date

class ProjectEditFragment : Fragment(), ItemViewHolder.ItemActionListener{
    /**
     * Request codes passed to setTargetFragment or startActivityForResult; onActivityResult tells
     * results apart by these values.
     */
    private val editItemRequest = 100
    private val pdfRequest = 103
    private val pickImagesRequest = 104
    private val excelRequest = 110

    /**
     * Assigned in setupRecyclerView, which runs from onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemAdapter: RecyclerView.Adapter<*>

    /**
     * Created the first time saveProject runs and reused for later saves.
     */
    private var projectDb: ProjectDatabase? = null

    // 編集対象のProject
    private var project: ProjectData? = null
    /**
     * Built in onAttach; the Excel button calls launch(), which asks for storage write permission
     * before opening the Excel screen.
     */
    private lateinit var showCreateExcelRequest: PermissionsRequester
    /**
     * Row that the item editor was opened for; -1 means a new item is being created and its result
     * is appended.
     */
    private var selectedPosition = -1
    // 編集対象のItem一覧
    var items = ArrayList<ItemData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_project_edit, container, false)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "project" argument is required: loadItems turns its stored JSON back into the item
        // list, and later code reads project with !!, which throws if it was never set.
        arguments?.let { bundle ->
            project = bundle.getParcelable("project")
            // project.projectScriptには、scriptに変換済みのItemのJson文字列が入っている
            // project.projectScript(ItemArray-JsonString)からItemsを作る
            items = project!!.loadItems()
        }

        // Restores the edited row, so an editor result that arrives after the fragment is
        // recreated still replaces the right item.
        if(savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("select_pos", -1)
        }
    }

    // リサイクルビューの準備
    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<ContextMenuRecyclerView>(R.id.rvItem)

        // Detaches any previous adapter before the new one is attached.
        recyclerView!!.adapter = null // リサイクルビュークリア

        // The adapter receives the project's creation date, the items list, and this fragment as
        // the listener for onItemAction.
        itemAdapter = ItemAdapter(requireActivity(), project!!.createDate, this, items)
        recyclerView!!.adapter = itemAdapter
        val verticalLayoutManager = LinearLayoutManager(requireActivity())
        recyclerView!!.layoutManager = verticalLayoutManager

        //list 間の線
        val itemDecor = DividerItemDecoration(
                requireActivity(),
                LinearLayoutManager.VERTICAL
        )
        recyclerView!!.addItemDecoration(itemDecor)
        recyclerView!!.layoutManager = verticalLayoutManager

        // ItemTouchHelper setup
        val itemTouchHelperCallback: ItemTouchHelper.Callback =
                object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

                    override fun onMove(
                        recyclerView: RecyclerView,
                        source: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {
                        // onMove runs each time the dragged row passes one neighbour, so each call
                        // swaps two adjacent entries. For example, dragging row 0 to row 2 gives
                        // swap(0,1) and then swap(1,2), which leaves the dragged item at index 2.
                        val fromPosition = source.adapterPosition
                        val toPosition = target.adapterPosition
                        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
                        Collections.swap(items, fromPosition, toPosition)
                        return true
                    }

                    override fun onSwiped(
                        viewHolder: RecyclerView.ViewHolder,
                        direction: Int
                    ) {
                        val position = viewHolder.adapterPosition
                        items.removeAt(position)
                        recyclerView.adapter!!.notifyItemRemoved(position)
                    }

                    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                        super.clearView(recyclerView, viewHolder)
                        // clearView runs when the gesture ends, so a drag over several rows saves
                        // the new order once rather than on every step.
                        saveProject()
                    }
                }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun updateProjectName() {
        val projectName = requireView().findViewById<TextView>(R.id.txtName)
        projectName.text = project!!.projectName
        // PlaceholderSpecs receives the same name, so the header and placeholder text stay in step
        // after a rename.
        PlaceholderSpecs.projectName = project!!.projectName
    }

    /**
     * A negative position opens a blank ItemData. The editor gets the project's createDate as "id"
     * and reports back to this fragment with editItemRequest.
     */
    private fun openItemEditor(position: Int) {
        selectedPosition = position
        val item: ItemData =
                if (position < 0) {
                    ItemData()
                } else {
                    items[position]
                }
        val createDate = project!!.createDate

        val fragment = ItemEditFragment()
        fragment.setTargetFragment(this, editItemRequest)
        val bundle = Bundle()
        // 本体
        bundle.putParcelable("item", item)
        bundle.putLong("id", createDate)
        fragment.setArguments(bundle)
        replaceFragment(fragment)
    }

    // DialogFragmentからの戻り時のコード
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Cancelled results and results without data are ignored for every request code.
        if (intent == null || resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            editItemRequest -> { // ItemEditorから戻った時
                // A result without an item returns early and nothing is saved. Otherwise
                // selectedPosition picks between appending a new item and replacing the row that
                // was edited.
                val item = intent.getParcelableExtra<ItemData?>("item")?:return
                if (selectedPosition < 0) {
                    items.add(item)
                }
                else {
                    items[selectedPosition] = item
                }
                saveProject()
            }
            pickImagesRequest -> {
                // When several photos are picked they arrive as ClipData; the count is 0 when
                // ClipData is absent.
                val count: Int = intent.clipData?.itemCount ?: 0 // Count the items in the ClipData
                val images = arrayListOf<Uri?>()
                for (i in 0 until count) {
                    // Extract the current Uri item at the current index in the ClipData
                    val uri = intent.clipData?.getItemAt(i)?.uri
                    if (uri != null) {
                        images.add(uri)
                    }
                }
                // A single photo may come back as the data Uri alone, without ClipData.
                if (intent.clipData == null) intent.data?.let { images.add(it) }

                project?.let {
                    // Starts at the current time in milliseconds and increases by one for each
                    // image, so each saved bitmap gets its own value. For example, three images
                    // picked at time t get t, t+1 and t+2.
                    var dateL = Date().time
                    for (uri in images) {
                        val bitmap: Bitmap =
                            MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
                        val outUri = saveBitmap(requireContext(), bitmap, it.createDate, dateL)
                        val item = ItemData("", "", outUri)
                        items.add(item)
                        dateL++
                    }
                    saveProject()
                    // The new rows are at the end of the list; the adapter and its touch helper stay.
                    itemAdapter.notifyItemRangeInserted(items.size - images.size, images.size)
                }
            }
            else -> {
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The rationale step proceeds straight away without showing anything. Once permission is
        // granted, ExcelCreateFragment opens with the project and this fragment as its target.
        showCreateExcelRequest = constructPermissionsRequest(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = { request ->
                request.proceed()
            },
            requiresPermission = {
                val frgCreate = ExcelCreateFragment()
                frgCreate.setTargetFragment(this, excelRequest)
                val bundle = Bundle()
                bundle.putParcelable("project", project!!)
                frgCreate.setArguments(bundle)
                replaceFragment(frgCreate)
            }
        )
    }

    /**
     * The transaction is added to the back stack, so back returns to this screen after the
     * replaced fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = parentFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.replace(R.id.contents, fragment)
        fragmentTransaction.commit()
    }

    fun saveProject() {
        // The whole list is serialized on every save. projectScript holds the JSON that loadItems
        // reads the next time the project is opened.
        val itemArrayJsonString = Json.encodeToString(ListSerializer(ItemData.serializer()), items)
        project!!.projectScript = itemArrayJsonString
        if (projectDb == null) {
            projectDb = ProjectDatabase(requireActivity(), "project,db")
        }
        projectDb!!.updateProject(project!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.supportActionBar?.hide()
        }

        // 戻るボタンで、編集したProjectを呼び出し元に返してから戻る
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, // LifecycleOwner
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Calls the target fragment's onActivityResult directly, using this fragment's
                    // targetRequestCode and the current project. Without a target, the back stack
                    // is only popped. The callback is tied to viewLifecycleOwner, so it is removed
                    // together with the view.
                    targetFragment?.run {
                        val data = Intent().apply {
                            putExtra("project", project)
                        }
                        onActivityResult(this@ProjectEditFragment.targetRequestCode, Activity.RESULT_OK, data)
                    }
                    parentFragmentManager.popBackStack()

                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list gets a view from the layout to use for its empty state, and this fragment is
        // registered as its context menu listener.
        view.findViewById<ContextMenuRecyclerView>(R.id.rvItem).apply {
            emptyView = requireView().findViewById<TextView>(R.id.txt_empty_view)
            setOnCreateContextMenuListener(this@ProjectEditFragment)
        }


        view.findViewById<SpeedDialView>(R.id.fabsMenu).apply {
            this.inflate(R.menu.fab_peoject_edit)
            // Every branch returns false. For SpeedDialView, returning false means the dial does
            // not stay open after an action is chosen.
            setOnActionSelectedListener(SpeedDialView.OnActionSelectedListener {
                when (it.id) {
                    R.id.fabAdd -> {
                        openItemEditor(-1)
                        false
                    }

                    R.id.fabAddMulti -> {
                        // Asks a picker for JPEG images and allows more than one; the result is
                        // handled in the pickImagesRequest branch of onActivityResult.
                        val intent = Intent()
                        intent.type = "image/jpeg"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.action = Intent.ACTION_PICK
                        this@ProjectEditFragment.startActivityForResult(Intent.createChooser(intent, "Choose Photos"), pickImagesRequest)

                        false
                    }

                    R.id.fabExcel -> {
                        showCreateExcelRequest.launch()
                        false
                    }


                    R.id.fabPdf -> {
                        // Page settings get the project and this fragment as their target, with
                        // pdfRequest as the request code.
                        val frgCreate = PageSettingFragment()
                        frgCreate.setTargetFragment(this@ProjectEditFragment, pdfRequest)
                        val bundle = Bundle()
                        bundle.putParcelable("project", project!!)
                        frgCreate.setArguments(bundle)
                        replaceFragment(frgCreate)

                        false
                    }

                    else -> false
                }
            })
        }

        view.findViewById<LinearLayout>(R.id.layoutProjectName).setOnClickListener {
            // The rename dialog starts with the current name. Only OK writes the name, refreshes
            // the header and the placeholder, and saves; dismissing the dialog leaves the project
            // unchanged.
            val eText = EditText(requireContext())
            eText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
            eText.isSingleLine = false
            eText.hint = "Input project name"
            eText.setText(project!!.projectName)

            val ad = AlertDialog.Builder(requireContext())
            ad.setTitle(R.string.title_project_name)
            ad.setView(eText)
            ad.setPositiveButton(
                "OK"
            ) { _, _ ->
                // OK ボタン押下時
                project!!.projectName = eText.editableText.toString()
                updateProjectName()
                saveProject()
            }
            ad.show()
        }
        updateProjectName()

        // ¥setting todayを入れる。
        val placeholderSpecs = PlaceholderSpecs.instance
        // The shared PlaceholderSpecs instance receives today's date and the project's creation
        // date before the list is built.
        placeholderSpecs.setToday(requireActivity())
        placeholderSpecs.setCreateDate(requireActivity(), project!!.createDate)

        // update recycler view
        setupRecyclerView()
    }

    //Context Menu
    override fun onItemAction(view: View, position: Int, action: Int) {
        // 項目クリック
        if (action == 0){
            // Action 0 is a tap on a row. A tap on a TextView edits the item's note in a dialog,
            // then saves and redraws only that row; a tap on any other view opens the full item
            // editor.
            if (view is TextView) {
                PlaceholderSpecs.instance.showNoteDialog(requireContext(), items[position].note) { note ->
                    items[position].note = note
                    saveProject()
                    itemAdapter.notifyItemChanged(position)
                }
            }
            else{
                openItemEditor(position)
            }

        }
        if (action == 2){
            // Action 2 opens a popup anchored to the pressed view, with open and delete entries.
            // Other action values do nothing.
            val popup = PopupMenu(activity, view)
            //#2. Inflate menu resource file
            popup.inflate(R.menu.context_menu_item)
            //#3. Define Menu Click Handler
            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                when (item!!.itemId) {
                    R.id.action_open -> {
                        openItemEditor(position)
                    }

                    // 削除時の処理
                    R.id.action_delete -> {
                        // Deletion needs confirmation. The listener keeps the position it was
                        // given when the menu was chosen.
                        AlertDialog.Builder(requireActivity())
                            .setMessage(R.string.alert_really_delete)
                            .setPositiveButton("OK", DeleteItemListener(this, position))
                            .setNegativeButton("Cancel", null)
                            .setCancelable(true)
                            .create()
                            .show()
                    }
                }
                //#4. Handles on click event as event object
                true
            })
            //#5. Run the Context Menu
            popup.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The home button event is consumed without doing anything; every other menu item is
            // left unhandled.
            android.R.id.home -> {
                //クリックイベントを捕まえた時の処理
                true
            }
            else -> false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Kept across recreation so that onCreate can restore it.
        outState.putInt("select_pos", selectedPosition) // 編集対象の位置
        super.onSaveInstanceState(outState)
    }

    /**
     * Confirmation handler for deletion: only the positive button removes the item, reports the
     * removal to the adapter and saves the project.
     */
    private class DeleteItemListener : DialogInterface.OnClickListener {
        private val position: Int
        private val fragment: ProjectEditFragment

        constructor(fragment: ProjectEditFragment, position: Int) {
            this.fragment = fragment
            this.position = position
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                // The item is removed from the list before notifyItemRemoved, so the list already
                // has its new size when the adapter is told about the removal.
                fragment.items.removeAt(position)
                fragment.itemAdapter.notifyItemRemoved(position)
                fragment.saveProject()
            }
        }
    }
}
