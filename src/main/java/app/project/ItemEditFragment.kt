/*
 * Edits one item's photo, the shapes drawn on it, its trimming and its comment, and hands the
 * result back as an ItemData. onCreate restores the item and projectId from saved state or
 * arguments. onViewCreated then builds the tool and line-width lists, creates the DrawController,
 * loads the stored image, replays the saved shapes and trimming, wires the buttons and enters EDIT
 * mode. Gallery and camera results come back through onActivityResult into
 * DrawController.replaceImage. buildItemData gathers everything and writes a new image file when
 * the controller has reported a change; it runs on back press and when saving instance state.
 */
package app.project

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fenverex.reportphotobook.ColorMenuItemView
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R.drawable
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.R.layout
import com.fenverex.reportphotobook.R.string
import com.fenverex.reportphotobook.ShapeEditView

import app.draw.tool.CalloutTool
import app.draw.tool.CircleTool
import app.draw.tool.CloudMarkTool
import app.draw.tool.DimensionTool
import app.draw.tool.FilterTool
import app.draw.tool.FreehandTool
import app.draw.tool.LeaderTool
import app.draw.tool.LineTool
import app.draw.tool.RectangleTool
import app.draw.tool.SelectTool
import app.draw.tool.TextTool
import app.project.tool.TrimmingTool

import app.report.ads.TooltipUtil
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.PermissionsRequester
import permissions.dispatcher.ktx.constructPermissionsRequest

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Hosts the photo editor for one item. The picture lives at filesDir/<projectId>/<imageName>, and the
 * shapes drawn on it are kept as an instruction string in the item's option.
 */
class ItemEditFragment : Fragment() {
    companion object {
        /**
         * Lives in the companion object, so every instance of this fragment shares it. It names
         * the subfolder under filesDir that holds the project's images.
         */
        var projectId: Long = 0
    }

    /**
     * Activity-scoped, so it is the same instance that other fragments of the activity get; its
     * views LiveData carries clicked views whose tags become controller actions.
     */
    private lateinit var viewModel: PreviewViewModel
    /**
     * Starts empty, is replaced in onCreate from saved state or arguments, and is replaced again
     * by every buildItemData call.
     */
    private var item: ItemData = ItemData()
    /**
     * Changed only through DrawListener.onCommand with "value" and "imageChanged"; while true,
     * buildItemData writes the drawer's bitmap to a new file.
     */
    private var imageChanged: Boolean = false
    /**
     * Assigned in onViewCreated; inflateSubMenu, updateTouchScrollMode and onActivityResult read
     * it, so they must not run before the view exists.
     */
    private lateinit var mDrawController: DrawController
    /**
     * Read-only access to the controller from outside; reading it before onViewCreated throws
     * because the lateinit field is still unset.
     */
    val drawController: DrawController get() = mDrawController

    /**
     * Built in onAttach; it asks for WRITE_EXTERNAL_STORAGE and runs cameraIntent once the
     * permission is granted.
     */
    lateinit var permissionRequest: PermissionsRequester
    /**
     * Filled by cameraIntent and carried through onSaveInstanceState, so the camera result can
     * still find its file after the fragment is recreated.
     */
    private var cameraPath: String? = null
    private var cameraUri: Uri? = null

    /**
     * Swaps the submenu for the current tool: clears frmSubMenu first so layouts do not pile up,
     * inflates the tool's layoutId into it, shows the edit menu, then binds long-click hints on
     * the newly inflated views.
     */
    fun inflateSubMenu() {
        requireView().findViewById<FrameLayout>(R.id.frmSubMenu).removeAllViews()
        val subMenuLayout = mDrawController.getTool().layoutId
        layoutInflater.inflate(subMenuLayout, requireView().findViewById<FrameLayout>(R.id.frmSubMenu), true)
        requireView().findViewById<LinearLayout>(R.id.layoutEditMenu).visibility = View.VISIBLE
        mDrawController.bindLongClickHints(requireView().findViewById<FrameLayout>(R.id.frmSubMenu))
    }

    /**
     * Runs after onViewCreated, so mDrawController is already set when the observer below first
     * delivers a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        if (activity is MainActivity) {
            // The action bar is hidden only when the host is MainActivity; other hosts keep
            // theirs.
            activity.supportActionBar?.hide()
        }
        // Tied to viewLifecycleOwner, so the callback is removed with the view; it is created
        // enabled and so takes every back press while the view lives.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Without a target fragment, buildItemData is not called, so no new image file is
                // written and the edits are simply dropped.
                val target = targetFragment
                if (target != null) {
                    val intent = Intent()
                    intent.putExtra("item", buildItemData())
                    // Delivers the result by calling the target's onActivityResult directly with
                    // RESULT_OK and the built item under "item".
                    target.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                }
                // Pops in every case, whether or not a result was delivered.
                parentFragmentManager.popBackStack()
            }
        })

        viewModel = ViewModelProvider(requireActivity()).get(PreviewViewModel::class.java)
        // the tag of the clicked view is the command for the draw controller
        viewModel.views.observe(viewLifecycleOwner, OnceObserver(viewModel.views, viewLifecycleOwner, "", Observer<View> { clicked ->
            val tag = clicked?.tag as String?
            if (tag != null) {
                // Views posted to views must carry a String tag or none: a tag of another type
                // makes the cast above throw, and untagged views are ignored.
                mDrawController.runAction(tag)
            }
        }))
    }

    /**
     * Collects the current edit into a new ItemData. If imageChanged is set, the drawer's bitmap
     * is saved through saveBitmap with projectId and the current time in milliseconds, and the
     * file named by the old imageName is deleted. The new file is written before the old one is
     * removed. A null bitmap leaves the name empty. The drawer's shape string, the comment text
     * and the trimming center and scale complete the item.
     */
    fun buildItemData(): ItemData {
        var fileName = item.imageName
        if (imageChanged) {
            val wrappedBitmap = requireView().findViewById<ShapeEditView>(R.id.drawView).drawer.getBitmap()
            fileName = if (wrappedBitmap != null) {
                saveBitmap(requireContext(), wrappedBitmap, projectId, Date().time)
            } else {
                ""
            }
            val fContext = requireContext()
            val reportId = projectId
            val previousFile = item.imageName
            try {
                // Only one directory level is created, under filesDir.
                val dir = File(fContext.filesDir.toString() + "/" + reportId.toString())
                if (!dir.exists()) {
                    dir.mkdir()
                }
                val oldFile = File(fContext.filesDir.toString() + "/" + reportId.toString() + "/" + previousFile)
                if (oldFile.exists()) {
                    oldFile.delete()
                }
            } catch (e: Exception) {
            }
            // imageChanged is not cleared here, so each later call writes another file and deletes
            // the one this call just named.
            item.imageName = fileName
        }

        // This string is replayed by drawer.loadShapes in onViewCreated to rebuild the shapes.
        var drawInstruction = requireView().findViewById<ShapeEditView>(R.id.drawView).drawer.toJson()
        // Logs the whole shape instruction string at debug level on every call.
        Log.d("ItemEdit", drawInstruction)

        val txtComment = requireView().findViewById<TextView>(R.id.txtComment).text.toString()

        // Trimming center and scale are read back from the view, where onViewCreated restored them
        // from the item.
        val clipX = requireView().findViewById<ShapeEditView>(R.id.drawView).trimmingCenter.x
        val clipY = requireView().findViewById<ShapeEditView>(R.id.drawView).trimmingCenter.y
        val zoomScale = requireView().findViewById<ShapeEditView>(R.id.drawView).trimmingScale
        // The result is also stored in item, so the next call sees the new imageName as the
        // previous file.
        item = ItemData("", txtComment, fileName, drawInstruction, clipX, clipY, zoomScale)
        return item
    }

    /**
     * Any result other than RESULT_OK is ignored for both request codes, and the image stays as it
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Request code 100 reads a picked image from the data URI of the returned intent; a
        // missing intent or URI leaves the image unchanged.
        if (requestCode == 100) {
            if (intent == null) {
                return
            }
            intent.data?.let { data ->
                try {
                    //イメージ取得
                    val bmp = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, data)
                    // Each replacement is followed by updateUndoRedo, in both the gallery and the
                    // camera branch.
                    mDrawController.replaceImage(bmp)
                    mDrawController.updateUndoRedo()
                } catch (e: IOException) {
                    // Only IOException is caught here; any other failure from getBitmap
                    // propagates.
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        } else if (requestCode == 101) {
            // Request code 101 matches cameraIntent: the photo is read back through the
            // FileProvider URI that the camera wrote to, and the stream is closed by use.
            cameraUri?.let { uri ->
                val bmp = requireContext().contentResolver.openInputStream(uri).use {
                    BitmapFactory.decodeStream(it) }
                // decodeStream returns null for data it cannot decode, and that null is passed
                // straight to replaceImage.
                mDrawController.replaceImage(bmp)
                mDrawController.updateUndoRedo()

                // Adds the captured file to MediaStore so that gallery apps can list it. From
                // Android 10 MediaStore refuses the DATA column ("Mutation of _data is not
                // allowed"), so the file is only registered below that.
                cameraPath?.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.Q }?.let {
                    val ctx = requireContext()
                    val path = cameraPath
                    if (path != null) {
                        val imageFile = File(path)
                        val fileName = imageFile.name
                        val contentValues = ContentValues()
                        val contentResolver: ContentResolver = ctx.contentResolver
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                        contentValues.put(MediaStore.Images.Media.SIZE, imageFile.length())
                        // Takes the name up to its first dot, e.g. "photo.jpg" gives "photo"; a
                        // name without a dot would make substring throw, but cameraIntent always
                        // names files ending in ".jpg".
                        contentValues.put(MediaStore.Images.Media.TITLE, fileName.substring(0, fileName.indexOf(".")))
                        contentValues.put(MediaStore.Images.Media.DATA, path)
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    }
                }
            }
        }
    }

    /**
     * Stores the mode on the view, then branches on the value read back from the view to rebuild
     * the bottom menus.
     */
    fun updateTouchScrollMode(mode: ShapeEditView.TouchScrollMode) {
        requireView().findViewById<ShapeEditView>(R.id.drawView).touchScrollMode = mode
        when (requireView().findViewById<ShapeEditView>(R.id.drawView).touchScrollMode) {
            ShapeEditView.TouchScrollMode.EDIT -> {
                requireView().findViewById<ImageView>(R.id.btnMode).setImageDrawable(
                    AppCompatResources.getDrawable(requireContext(), drawable.ic_wallpaper_black_24dp)
                )
                // EDIT shows the current tool's submenu and the edit menu again, then refreshes
                // undo and redo.
                inflateSubMenu()
                mDrawController.updateUndoRedo()
            }
            ShapeEditView.TouchScrollMode.SCROLL -> {
                requireView().findViewById<ImageView>(R.id.btnMode).setImageDrawable(
                    AppCompatResources.getDrawable(requireContext(), drawable.ic_move_mode_black_24dp)
                )
                // SCROLL replaces the tool submenu with the scroll-mode layout and hides the whole
                // edit menu; long-click hints are bound again because the views are new.
                requireView().findViewById<FrameLayout>(R.id.frmSubMenu).removeAllViews()
                layoutInflater.inflate(layout.submenu_scroll_mode, requireView().findViewById<FrameLayout>(R.id.frmSubMenu), true)
                requireView().findViewById<FrameLayout>(R.id.frmSubMenu).let {
                    mDrawController.bindLongClickHints(it)
                }

                requireView().findViewById<LinearLayout>(R.id.layoutEditMenu).visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Built on every attach, before the view exists; the permission flow ends in cameraIntent.
        permissionRequest = constructPermissionsRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::onShowRationale,
            requiresPermission = ::cameraIntent
        )
    }

    /**
     * Proceeds at once, so the system permission dialog follows without any rationale shown first.
     */
    private fun onShowRationale(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * Creates the target file in the app's external DCIM folder, named by the current time to the
     * second, and starts the camera with request code 101. The FileProvider authority must match a
     * provider declared for the app. Two captures in the same second get the same name and share
     * one file.
     */
    private fun cameraIntent() {
        val dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)
        val format = SimpleDateFormat("yyyyMMdd_HHmmss")
        val date = format.format(System.currentTimeMillis())
        val file = File(dir, "$date.jpg")
        cameraUri = FileProvider.getUriForFile(requireContext(), "com.fenverex.reportphotobook.provider",
            file)
        // The absolute path is kept only for the MediaStore registration in the 101 branch.
        cameraPath = file.absolutePath

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(intent, 101)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(layout.fragment_item_edit, container, false)
    }

    /**
     * Saved state takes priority over arguments, and the keys match those written in
     * onSaveInstanceState. Because projectId sits in the companion object, the instance created
     * last sets it for all instances.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val args = arguments
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable<ItemData>("item") ?: ItemData()
            projectId = savedInstanceState.getLong("id", 0)
            cameraUri = savedInstanceState.getParcelable<Uri>("CameraUri")
            cameraPath = savedInstanceState.getString("CameraPath")
        } else {
            if (args != null) {
                item = args.getParcelable<ItemData>("item") ?: ItemData()
                projectId = args.getLong("id", 0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val act = requireActivity()

        // Entries with icon 0 and no tool carry the group titles; each other entry holds its own
        // new tool instance.
        val tools = arrayListOf<TextItem>(
            ToolListItem(act.getString(string.title_menu_select), 0, null),
            ToolListItem(act.getString(string.desc_tool_select), drawable.ic_tool_select, SelectTool()),
            ToolListItem(act.getString(string.title_menu_basic_shape), 0, null),
            ToolListItem(act.getString(string.desc_tool_circle), drawable.ic_tool_circle, CircleTool()),
            ToolListItem(act.getString(string.desc_tool_rectangle), drawable.ic_tool_rect, RectangleTool()),
            ToolListItem(act.getString(string.desc_tool_line), drawable.ic_tool_line, LineTool()),
            ToolListItem(act.getString(string.desc_tool_freehand), drawable.ic_tool_freehand, FreehandTool()),
            ToolListItem(act.getString(string.desc_tool_cloudmark), drawable.ic_tool_cloudmark, CloudMarkTool()),
            ToolListItem(act.getString(string.title_menu_label_shape), 0, null),
            ToolListItem(act.getString(string.desc_tool_text), drawable.ic_tool_text, TextTool(true)),
            ToolListItem(act.getString(string.desc_tool_callout), drawable.ic_tool_callout, CalloutTool(true)),
            ToolListItem(act.getString(string.desc_tool_leader), drawable.ic_tool_leader, LeaderTool(true)),
            ToolListItem(act.getString(string.desc_tool_dimension), drawable.ic_tool_dimension, DimensionTool(true)),
            ToolListItem(act.getString(string.title_menu_etc), 0, null),
            ToolListItem(act.getString(string.desc_tool_filter), drawable.ic_tool_filter, FilterTool(true)),
            ToolListItem(act.getString(string.desc_tool_trimming), drawable.ic_tool_clip, TrimmingTool())
        )
        // Seven width choices from 0.1 to 2.0, each paired with its icon.
        val drawWidths = arrayListOf<TextLabel>(
            LineWidthOption(0.1f, drawable.ic_line_width_01),
            LineWidthOption(0.25f, drawable.ic_line_width_025),
            LineWidthOption(0.5f, drawable.ic_line_width_05),
            LineWidthOption(0.75f, drawable.ic_line_width_075),
            LineWidthOption(1.0f, drawable.ic_line_width_1),
            LineWidthOption(1.5f, drawable.ic_line_width_15),
            LineWidthOption(2.0f, drawable.ic_line_width_2)
        )

        // Controller callbacks that keep the tool, line-width and color buttons in step with the
        // controller's state.
        val listener = object : DrawController.DrawListener {
            override fun onToolChanged(item: ToolListItem) {
                requireView().findViewById<ImageView>(R.id.btnTool).setImageDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(),
                        item.icon
                    )
                )
                // A tool change also swaps the submenu to that tool's layout.
                inflateSubMenu()
            }

            override fun onLineWidthChanged(item: LineWidthOption) {
                requireView().findViewById<TextView>(R.id.btnLineWidth).foreground = AppCompatResources.getDrawable(
                    requireContext(),
                    item.icon
                )
                requireView().findViewById<TextView>(R.id.btnLineWidth).text = item.text
            }

            override fun onColorChanged(color: Int) {
                requireView().findViewById<ColorMenuItemView>(R.id.btnLineColor).color = color
            }

            // Handles only "value" with first element "imageChanged": a second element of exactly
            // "true" sets the flag and anything else clears it. Returning true marks the command
            // as handled. An empty list makes values[0] throw.
            override fun onCommand(cmd: String, values: List<String>): Boolean {
                if (cmd == "value" && values[0] == "imageChanged") {
                    imageChanged = values[1] == "true"
                    return true
                }
                return false
            }
        }
        mDrawController = DrawController(ctx, tools, 3, drawWidths, listener)
        view.findViewById<TextView>(R.id.txtComment).text = item.note

        // An empty imageName skips file access, and the view gets a null image.
        val imagePath = item.imageName
        var storedImage: Bitmap? = null
        if (imagePath != "") {
            val fContext = requireContext()
            val reportId = projectId
            try {
                val dir = File(fContext.filesDir.toString() + "/" + reportId.toString())
                if (!dir.exists()) {
                    dir.mkdir()
                }
                val existImageFile = File(fContext.filesDir.toString() + "/" + reportId.toString() + "/" + imagePath)
                if (existImageFile.exists()) {
                    // decodeFile gives null for a file it cannot decode, so the view can still
                    // receive null here.
                    storedImage = BitmapFactory.decodeFile(fContext.filesDir.toString() + "/" + reportId.toString() + "/" + imagePath)
                }
            } catch (e: Exception) {
            }
        }

        // The image goes in first, then the stored shapes are replayed and the trimming scale and
        // center are restored from the item.
        view.findViewById<ShapeEditView>(R.id.drawView).setImage(storedImage)
        view.findViewById<ShapeEditView>(R.id.drawView).drawer.loadShapes(item.option)
        view.findViewById<ShapeEditView>(R.id.drawView).trimmingScale = item.trimmingScale
        view.findViewById<ShapeEditView>(R.id.drawView).trimmingCenter = PointF(item.trimmingCenterX, item.trimmingCenterY)

        PlaceholderSpecs.enabled = false

        // Each click listener receives this fragment, and each button also gets a tooltip.
        view.findViewById<LinearLayout>(R.id.layoutComment).setOnClickListener(CommentEditListener(this))

        view.findViewById<ImageButton>(R.id.btnGallery).let {
            it.setOnClickListener(PickPhotoClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ImageButton>(R.id.btnCamera).let {
            it.setOnClickListener(CameraClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ImageButton>(R.id.btnClear).let {
            it.setOnClickListener(ClearImageListener(this))
            TooltipUtil.attachTooltip(it)
        }

        view.findViewById<ImageView>(R.id.btnTool).let {
            it.setOnClickListener(ToolClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<TextView>(R.id.btnLineWidth).let {
            it.setOnClickListener(LineWidthClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ColorMenuItemView>(R.id.btnLineColor).let {
            it.setOnClickListener(LineColorClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ImageView>(R.id.btnMode).let {
            it.setOnClickListener(ScrollModeToggleListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ImageButton>(R.id.btnRotateLeft).let {
            it.setOnClickListener(RotateLeftClickListener(this))
            TooltipUtil.attachTooltip(it)
        }
        view.findViewById<ImageButton>(R.id.btnRotateRight).let {
            it.setOnClickListener(RotateRightClickListener(this))
            TooltipUtil.attachTooltip(it)
        }

        // The fragment itself supplies the context menu for the drawing view.
        view.findViewById<ShapeEditView>(R.id.drawView).setOnCreateContextMenuListener(this@ItemEditFragment)
        val drawView = view.findViewById<ShapeEditView>(R.id.drawView)
        // The controller is attached only after the view holds the image and shapes.
        mDrawController.attach(requireActivity(), drawView)

        // Every new view starts in EDIT mode, which inflates the current tool's submenu.
        updateTouchScrollMode(ShapeEditView.TouchScrollMode.EDIT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Calls buildItemData, so saving state can write a new image file and delete the previous
        // one, just like a back press.
        outState.putParcelable("item", buildItemData())
        outState.putLong("id", projectId)
        // Kept so that a camera result arriving after recreation still finds its URI and path.
        outState.putParcelable("CameraUri", cameraUri)
        outState.putString("CameraPath", cameraPath)
    }

}
