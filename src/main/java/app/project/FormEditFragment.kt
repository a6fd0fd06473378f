/*
 * Hosts a shape editor for one form layout. A FormData parcel arrives through the arguments or the
 * saved state, and its script is loaded into the FormEditDrawer of the ShapeEditView. On Back, the
 * drawing is serialized into that script with a new modify date and returned to the target
 * fragment. The page size comes from the page_info preferences, and an optional PDF background has
 * its first page drawn as a bitmap. onViewCreated builds the DrawController, and its listener
 * keeps the toolbar buttons in step with the chosen tool, line width and color.
 */
package app.project

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.draw.tool.CloudMarkTool
import app.draw.tool.CalloutTool
import app.draw.tool.CircleTool
import app.draw.tool.DimensionTool
import app.draw.tool.FreehandTool
import app.draw.tool.LeaderTool
import app.draw.tool.LineTool
import app.draw.tool.RectangleTool
import app.draw.tool.SelectTool
import app.draw.tool.TextTool
import app.report.ads.TooltipUtil
import com.fenverex.reportphotobook.ColorMenuItemView
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.FormEditDrawer
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView
import java.io.File
import java.util.Date

@Suppress("DEPRECATION")
class FormEditFragment : Fragment() {

	/**
	 * Placeholder until onCreate replaces it from saved state or arguments; its script is what
	 * loadShapes reads, and it is rewritten on Back and on save.
	 */
	private var formData: FormData = FormData("", "", "", "", 0L, 0L, 0L)

	/**
	 * Set in onViewCreated, which runs before onActivityCreated, so the view-model observer,
	 * refreshSubMenu and applyTouchMode can use it.
	 */
	private lateinit var drawController: DrawController

	/**
	 * Activity-scoped, so views posted to it from elsewhere reach this editor as actions.
	 */
	private lateinit var viewModel: PreviewViewModel

	/**
	 * Old views are removed first so that only one tool layout is inflated, and hints are bound
	 * after inflation so the new buttons receive them.
	 */
	fun refreshSubMenu() {
		requireView().findViewById<FrameLayout>(R.id.frmSubMenu).removeAllViews()
		requireView().findViewById<FrameLayout>(R.id.frmSubMenu)
			.also { layoutInflater.inflate(drawController.getTool().layoutId, it, true) }
		requireView().findViewById<LinearLayout>(R.id.layoutEditMenu).visibility = View.VISIBLE
		drawController.bindLongClickHints(requireView().findViewById(R.id.frmSubMenu))

	}

	/**
	 * Hides the action bar only when the host is MainActivity.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		val act = requireActivity()
		if (act is MainActivity) {
			val actionBar = act.supportActionBar
			actionBar?.hide()
		}
		// Tied to the view lifecycle owner, so the callback goes away with the view.
		requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				// Without a target fragment nothing is returned, but the editor is still popped.
				val receiver = targetFragment
				if (receiver != null) {
					val intent = Intent()
					// Serialized at the moment of leaving, so the result holds the latest edits.
					formData.script = requireView().findViewById<ShapeEditView>(R.id.drawView).drawer.toJson()
					formData.modifyDate = Date().time
					intent.putExtra("layout", formData)
					receiver.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
				}
				parentFragmentManager.popBackStack()
			}
		})

		viewModel = ViewModelProvider(requireActivity()).get(PreviewViewModel::class.java)
		// A null view or tag is skipped; otherwise the tag text is passed to the controller as an
		// action name.
		viewModel.views.observe(viewLifecycleOwner, OnceObserver<View>(viewModel.views, viewLifecycleOwner, "", object :
			Observer<View> {
			override fun onChanged(view: View?) {
				(view?.tag as String?)?.let {
					drawController.runAction(it)
				}
			}
		}))
	}

	/**
	 * The mode is stored on the view and then read back to choose the UI. EDIT shows the current
	 * tool's sub-menu and updates the undo/redo state, while SCROLL shows the scroll sub-menu and
	 * hides the edit menu.
	 */
	private fun applyTouchMode(mode: ShapeEditView.TouchScrollMode) {
		requireView().findViewById<ShapeEditView>(R.id.drawView).touchScrollMode = mode
		when (requireView().findViewById<ShapeEditView>(R.id.drawView).touchScrollMode) {
			ShapeEditView.TouchScrollMode.EDIT -> {
				requireView().findViewById<ImageView>(R.id.btnMode).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_wallpaper_black_24dp))
				refreshSubMenu()
				drawController.updateUndoRedo()
			}
			ShapeEditView.TouchScrollMode.SCROLL -> {
				requireView().findViewById<ImageView>(R.id.btnMode).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_move_mode_black_24dp))
				// Cleared first so that the scroll layout replaces the tool sub-menu instead of
				// stacking on it.
				requireView().findViewById<FrameLayout>(R.id.frmSubMenu).removeAllViews()
				requireView().findViewById<FrameLayout>(R.id.frmSubMenu)
					.also { layoutInflater.inflate(R.layout.submenu_scroll_mode, it, true) }
				requireView().findViewById<FrameLayout>(R.id.frmSubMenu).also { drawController.bindLongClickHints(it) }
				requireView().findViewById<LinearLayout>(R.id.layoutEditMenu).visibility = View.GONE
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
		val args = arguments
		// Saved state takes priority over arguments, so a recreated editor keeps its unsaved
		// edits; a missing parcel falls back to an empty FormData.
		if (savedInstanceState != null) {
			formData = savedInstanceState.getParcelable("layout") ?: FormData()
		} else if (args != null) {
			formData = args.getParcelable("layout") ?: FormData()
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_form_edit, container, false)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// The current drawing is kept, as on Back, so a recreated editor shows it.
		view?.let { formData.script = it.findViewById<ShapeEditView>(R.id.drawView).drawer.toJson() }
		outState.putParcelable("layout", formData)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Disable placeholder for form editing
		PlaceholderSpecs.enabled = false
		
		// Load page layout configuration to set canvas size
		val sharedPref = requireContext().getSharedPreferences("page_info", Context.MODE_PRIVATE)
		// The default is 3 items per page; if that count has no entry in PAGE_LAYOUTS, the drawer
		// keeps its default size.
		val itemsPerPage = sharedPref.getInt("items_per_page", 3)
		val isRtl = sharedPref.getBoolean("items_per_page_rtl", false)
		val layout = PageLayoutTable.PAGE_LAYOUTS[itemsPerPage]
		val drawer = if (layout != null) {
			FormEditDrawer(layout.pageWidth, layout.pageHeight).also { it.setLayout(layout) }
		} else {
			FormEditDrawer()
		}
		drawer.showFrame = false
		// The drawer is attached before loading the background, because setBitmap is reached
		// through the view.
		requireView().findViewById<ShapeEditView>(R.id.drawView).drawer = drawer

		// Apply RTL setting from preferences
		drawer.mirrored = isRtl

		// A background is drawn only when background_form has a value and the enable flag is true;
		// the PDF itself is always read from bg_form.pdf in the app's files directory.
		if (sharedPref.getString("background_form", null) != null &&
			sharedPref.getBoolean("background_form_enable", false)) {
			// Any failure, such as a missing file or a render error, is only logged, and the
			// canvas is left without a background.
			try {
				val file = File(requireContext().filesDir, "bg_form.pdf")
				val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
				val renderer = PdfRenderer(fileDescriptor)
				//Open page 0
				val page = renderer.openPage(0)

				//Create a new image to render the page
				val bitmap = Bitmap.createBitmap(
					page.width,
					page.height,
					Bitmap.Config.ARGB_8888)

				//Render the page onto the bitmap
				page.render(
					bitmap, Rect(0, 0, page.width, page.height),
					null,
					PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
				// The page is closed before the renderer, because PdfRenderer refuses to close
				// while a page is open.
				page.close()
				renderer.close()
				requireView().findViewById<ShapeEditView>(R.id.drawView).drawer.setBitmap(bitmap)
			} catch (e:Exception) {
				Log.d("setBackground", e.toString())
			}
		}

		drawer.loadShapes(formData.script)

		val activity = requireActivity()
		val ctx = requireContext()

		// Entries with icon 0 and a null tool carry the title_menu strings and stand as group
		// titles in the list; every other entry pairs a label and an icon with a tool instance.
		val tools = arrayListOf<TextItem>(
			ToolListItem(ctx.getString(R.string.title_menu_select), 0, null),
			ToolListItem(ctx.getString(R.string.desc_tool_select), R.drawable.ic_tool_select, SelectTool()),

			ToolListItem(ctx.getString(R.string.title_menu_basic_shape), 0, null),
			ToolListItem(ctx.getString(R.string.desc_tool_circle), R.drawable.ic_tool_circle, CircleTool()),
			ToolListItem(ctx.getString(R.string.desc_tool_rectangle), R.drawable.ic_tool_rect, RectangleTool()),
			ToolListItem(ctx.getString(R.string.desc_tool_line), R.drawable.ic_tool_line, LineTool()),
			ToolListItem(ctx.getString(R.string.desc_tool_freehand), R.drawable.ic_tool_freehand, FreehandTool()),
			ToolListItem(ctx.getString(R.string.desc_tool_cloudmark), R.drawable.ic_tool_cloudmark, CloudMarkTool()),

			ToolListItem(ctx.getString(R.string.title_menu_label_shape), 0, null),
			ToolListItem(ctx.getString(R.string.desc_tool_text), R.drawable.ic_tool_text, TextTool(true)),
			ToolListItem(ctx.getString(R.string.desc_tool_callout), R.drawable.ic_tool_callout, CalloutTool(true)),
			ToolListItem(ctx.getString(R.string.desc_tool_leader), R.drawable.ic_tool_leader, LeaderTool(true)),
			ToolListItem(ctx.getString(R.string.desc_tool_dimension), R.drawable.ic_tool_dimension, DimensionTool(true))
		)

		// Widths run from 0.1 to 2, each with its own icon; onLineWidthChanged shows the chosen
		// icon and text on the width button.
		val lineWidths = arrayListOf<TextLabel>(
			LineWidthOption(0.1f, R.drawable.ic_line_width_01),
			LineWidthOption(0.25f, R.drawable.ic_line_width_025),
			LineWidthOption(0.5f, R.drawable.ic_line_width_05),
			LineWidthOption(0.75f, R.drawable.ic_line_width_075),
			LineWidthOption(1f, R.drawable.ic_line_width_1),
			LineWidthOption(1.5f, R.drawable.ic_line_width_15),
			LineWidthOption(2f, R.drawable.ic_line_width_2)
		)

		// The listener keeps the toolbar in step: a tool change sets the tool icon and rebuilds
		// the sub-menu, and width and color changes update their own buttons.
		drawController = DrawController(activity, tools, 3, lineWidths, object : DrawController.DrawListener {
			override fun onToolChanged(item: ToolListItem) {
				requireView().findViewById<ImageView>(R.id.btnTool).setImageDrawable(AppCompatResources.getDrawable(requireContext(), item.icon))
				refreshSubMenu()
			}

			override fun onLineWidthChanged(item: LineWidthOption) {
				requireView().findViewById<TextView>(R.id.btnLineWidth).foreground = AppCompatResources.getDrawable(requireContext(), item.icon)
				requireView().findViewById<TextView>(R.id.btnLineWidth).text = item.text
			}

			override fun onColorChanged(color: Int) {
				requireView().findViewById<ColorMenuItemView>(R.id.btnLineColor).color = color
			}

			override fun onCommand(cmd: String, values: List<String>): Boolean {
				// Every command is reported as unhandled here.
				return false
			}
		})

		requireView().findViewById<ImageView>(R.id.btnTool).apply {
			setOnClickListener { drawController.showToolDialog() }
			TooltipUtil.attachTooltip(this)
		}

		requireView().findViewById<TextView>(R.id.btnLineWidth).apply {
			setOnClickListener { drawController.showLineWidthDialog() }
			TooltipUtil.attachTooltip(this)
		}

		requireView().findViewById<ColorMenuItemView>(R.id.btnLineColor).apply {
			setOnClickListener { drawController.showColorPicker() }
			TooltipUtil.attachTooltip(this)
		}

		requireView().findViewById<ImageView>(R.id.btnMode).apply {
			setOnClickListener {
				// Each click flips between EDIT and SCROLL.
				when (requireView().findViewById<ShapeEditView>(R.id.drawView).touchScrollMode) {
					ShapeEditView.TouchScrollMode.EDIT -> applyTouchMode(ShapeEditView.TouchScrollMode.SCROLL)
					ShapeEditView.TouchScrollMode.SCROLL -> applyTouchMode(ShapeEditView.TouchScrollMode.EDIT)
				}
			}
			TooltipUtil.attachTooltip(this)
		}

		requireView().findViewById<Button>(R.id.btnResetScale).apply {
			setOnClickListener {
				drawer.zoom = 1f
				// Progress maps to zoom as (progress + 80) / 100, so zoom 1 gives progress 20;
				// changing the progress fires onProgressChanged, which redraws the view and
				// updates the label.
				requireView().findViewById<SeekBar>(R.id.seekBar).progress = (drawer.zoom * 100 - 80).toInt()
			}
			TooltipUtil.attachTooltip(this)
		}

		requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				// Example: progress 45 gives a zoom of 1.25 and a label of 125; progress 0 is the
				// smallest zoom, 0.8.
				drawer.zoom = (progress + 80) / 100f
				requireView().findViewById<TextView>(R.id.txtPictureScale).text = getString(R.string.txt_picture_scale_percent, (drawer.zoom * 100).toInt())
				requireView().findViewById<ShapeEditView>(R.id.drawView).invalidate()
			}

			override fun onStartTrackingTouch(seekBar: SeekBar) {}

			override fun onStopTrackingTouch(seekBar: SeekBar) {}
		})
		// Initial sync of the bar to the drawer's zoom; for example, zoom 1 sets progress 20.
		requireView().findViewById<SeekBar>(R.id.seekBar).progress = (drawer.zoom * 100 - 80).toInt()

		// Attached after the drawer, buttons and zoom are wired. applyTouchMode comes last because
		// EDIT mode calls refreshSubMenu and updateUndoRedo on the controller.
		drawController.attach(activity, requireView().findViewById(R.id.drawView))
		// This fragment builds the context menu for the drawing view.
		requireView().findViewById<ShapeEditView>(R.id.drawView).setOnCreateContextMenuListener(this)

		applyTouchMode(ShapeEditView.TouchScrollMode.EDIT)
	}

	companion object {
		/**
		 * The target fragment and request code let the Back handler return the edited FormData
		 * through onActivityResult.
		 */
		fun newInstance(target: Fragment, item: FormData, requestCode: Int): FormEditFragment = FormEditFragment().apply {
			setTargetFragment(target, requestCode)
			arguments = Bundle().apply {
				putParcelable("layout", item)
			}
		}
	}
}
