/*
 * Connects a ShapeEditView to the selected drawing tool, an undo/redo history and the dialogs for
 * color, line width and tool choice. attach must run before almost every other method, because it
 * fills the lateinit activity and drawView, activates the current tool, and pushes the color and
 * width saved under "draw_tool" to the listener and the tool. replaceShape and replaceImage record
 * grouped commands in history. The undo and redo actions pop a command, resolve it against the
 * view and push the result onto the opposite stack. After history changes, updateUndoRedo has
 * runCommand enable or dim the undo and redo views and lets the tool refresh.
 */
package app.project

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shape.edit.Shape
import app.draw.tool.DrawTool
import app.report.ads.TooltipLongClickListener
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.jaredrummler.android.colorpicker.ColorShape
import com.fenverex.reportphotobook.DrawRect
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView

/**
 * The entry at toolIndex must be a ToolListItem, or construction fails on the cast.
 */
class DrawController(val context: Context, val toolList: ArrayList<TextItem>, toolIndex: Int,
                     private val lineWidthList: ArrayList<TextLabel>, val listener: DrawListener) {
    /**
     * Host callbacks. A true result from onCommand consumes the command, so runCommand does none
     * of its own handling.
     */
    interface DrawListener {
        fun onColorChanged(color: Int)
        fun onLineWidthChanged(option: LineWidthOption)
        fun onToolChanged(item: ToolListItem)
        fun onCommand(cmd: String, values: List<String>): Boolean
    }

    lateinit var activity: FragmentActivity
    var currentTool: ToolListItem = toolList[toolIndex] as ToolListItem
    /**
     * Shared by replaceShape, replaceImage and the undo and redo actions; whether its two stacks
     * are empty decides how updateUndoRedo shows the undo and redo views.
     */
    val history = NodeHistory(10)

    /**
     * Set only by attach, so any method that reads it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawView: ShapeEditView

    // Maps a point on the view to drawing coordinates, optionally through the drawer's own mapping
    fun toDrawCoords(x: Float, y: Float, useDrawer: Boolean = true): PointF{
        val touch = drawView.touchHandler
        val translation = touch.translation
        val scale = touch.scale

        val drawer = drawView.drawer

        // Undoes pan, then zoom: x 250 with translation.x 50 and scale 2 gives xDisp 100.
        val xDisp = (x - translation.x) / scale
        val yDisp = (y - translation.y) / scale
        // This is the on-screen size of one base unit. For example, bounds width 500 over
        // baseWidth 1000 gives 0.5, so xDisp 100 with left 0 maps to 200.
        val xc = drawer.drawBounds.width() / drawer.baseWidth
        val yc = drawer.drawBounds.height() / drawer.baseHeight
        // Subtracting the bounds origin before dividing makes the left and top edges of drawBounds
        // map to 0.
        val ptDisp = PointF((xDisp - drawer.drawBounds.left) / xc,
                (yDisp - drawer.drawBounds.top) / yc)
        // With useDrawer false the point stays in base units and skips drawer.mapPoint.
        return if(useDrawer) drawView.drawer.mapPoint(ptDisp) else ptDisp
    }

    /**
     * Returns length as a fraction of the base size: 250 against baseWidth 1000 gives 0.25.
     */
    fun toImageLength(length: Float, horizontal: Boolean): Float{
        val size = if(horizontal) drawView.drawer.baseWidth else drawView.drawer.baseHeight
        return length / size
    }
    fun getTool(): DrawTool{
        // Throws NullPointerException when the current entry has no tool.
        return currentTool.tool!!
    }

    /**
     * Deactivates the old tool before activating the new one. When attach passes the current tool,
     * that same tool is deactivated and then reactivated. updateUndoRedo then calls getTool, which
     * throws if the new entry's tool is null.
     */
    fun setTool(tool: ToolListItem) {
        currentTool.tool?.onActivate(this, false)
        currentTool = tool
        currentTool.tool?.onActivate(this, true)

        listener.onToolChanged(currentTool)
        updateUndoRedo()
    }
    fun getTrimmingRect(): DrawRect{
        return drawView.drawTrimmingRect
    }
    fun attach(act: FragmentActivity, v: ShapeEditView) {
        activity = act
        drawView = v
        drawView.drawController = this

        // Activation runs again here because drawView now exists for the tool to use.
        setTool(currentTool)
        listener.onColorChanged(activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getInt("line_color", Color.BLACK))
        val lw = activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getFloat("line_width", 0.5f)
        var disp: LineWidthOption? = null
        // Floats are compared within 1e-4 rather than by equality, and the first matching option
        // wins.
        for(item in LineWidthOptions.createLineWidths()){
            if(item is LineWidthOption && Math.abs(item.width - lw) < 1.0e-4f){
                disp = item
                break
            }
        }
        // With no match, the entry at index 2 of a new list is shown. The tool below still
        // receives the stored lw value itself.
        listener.onLineWidthChanged(disp ?: LineWidthOptions.createLineWidths()[2] as LineWidthOption)
        currentTool.tool?.setColor(this, activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getInt("line_color", Color.BLACK))
        currentTool.tool?.setStrokeWidth(this, activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getFloat("line_width", 0.5f))
        updateUndoRedo()
    }
    fun invalidateView(){
        drawView.invalidate()
    }

    /**
     * The drawer swaps the shape first. The single ShapeSwapCommand is wrapped in its own group,
     * so one undo reverts it.
     */
    fun replaceShape(oldShape: Shape, newShape: Shape){
        drawView.drawer.replaceShape(oldShape, newShape)
        history.beginGroup()
        history.add(ShapeSwapCommand(oldShape, newShape))
        history.endGroup()
        updateUndoRedo()
    }

    fun runCommand(cmd: String, vararg values: String){
        // The listener gets the first chance; the built-in handling below runs only when it
        // returns false.
        if(listener.onCommand(cmd, listOf(*values))){

        }
        else{
            when(cmd){
                "visibility" -> {
                    // Returns silently when mainView is missing. The target is found by its tag,
                    // for example "undo", and fewer than two values throws
                    // IndexOutOfBoundsException.
                    val rootView = activity.findViewById<View>(R.id.mainView) ?: return
                    val target = rootView.findViewWithTag<View>(values[0])
                    val visible = values[1]
                    if(target == null || visible == null){
                        return
                    }
                    // "enable" and "disable" set different color filters and affect only ImageView
                    // targets. Unknown states are ignored.
                    when(visible){
                        "visible" ->{
                            target.visibility = View.VISIBLE
                        }
                        "gone" ->{
                            target.visibility = View.GONE
                        }
                        "enable" ->{
                            (target as? ImageView)?.setColorFilter(0xffffff)
                        }
                        "disable" ->{
                            (target as? ImageView)?.setColorFilter(0x7fffffff)
                        }
                        else ->{}
                    }
                }
                else ->{

                }
            }
        }
    }
    fun updateUndoRedo(){
        // Only works when the layout has views tagged "undo" and "redo".
        runCommand("visibility", "undo", if(history.undoStack.stack.isNotEmpty()) "enable" else "disable")
        runCommand("visibility", "redo", if(history.redoStack.stack.isNotEmpty()) "enable" else "disable")
        getTool().onUpdate(this)
    }
    fun runAction(cmd: String): Boolean{
        // The tool handles the command first. Zoom and history actions run here only when the tool
        // returns false.
        if(getTool().onCommand(this, cmd)){
            return true
        }
        else{
            val disp = when(cmd){
                "zoomIn" ->{
                    // 1.5 and 2/3 are reciprocals, so one zoomIn followed by one zoomOut returns
                    // to the starting scale, up to float rounding.
                    drawView.zoomBy(1.5f)
                    true
                }
                "zoomOut" ->{
                    drawView.zoomBy(2.0f / 3.0f)
                    true
                }
                "zoomReset" ->{
                    // Sets scale and translation on the handler directly instead of going through
                    // zoomBy.
                    val v = drawView.touchHandler
                    v.scale = 1.0f
                    v.translation = PointF(0f, 0f)
                    v.view?.invalidate()
                    true
                }
                "undo" ->{
                    val v = drawView
                    if(history.undoStack.stack.isNotEmpty()){
                        // Whatever resolve returns goes onto the redo list. Redo does the mirror
                        // image, so the two lists trade commands.
                        val command = history.undoStack.stack.pop()
                        history.redoStack.addPack(command.resolve(v))
                    }
                    // The tool's onActivate(false) runs even when the stack was empty and nothing
                    // was popped.
                    currentTool.tool?.onActivate(this, false)
                    v.invalidate()
                    updateUndoRedo()
                    true
                }
                "redo" ->{
                    val v = drawView
                    if(history.redoStack.stack.isNotEmpty()){
                        val command = history.redoStack.stack.pop()
                        history.undoStack.addPack(command.resolve(v))
                    }
                    currentTool.tool?.onActivate(this, false)
                    v.invalidate()
                    updateUndoRedo()
                    true
                }
                else ->{
                    // Unknown actions return false so the caller can handle them.
                    false
                }
            }
            return disp
        }
    }
    /**
     * Recurses through every ViewGroup. Only leaf views with a non-blank contentDescription get a
     * tooltip, and groups never get one themselves.
     */
    fun bindLongClickHints(view: View) {
        when (view) {
            is ViewGroup ->{
                view
                    .children
                    .forEach { bindLongClickHints(it) }
            }
            else ->{
                val desc = view.contentDescription?.toString()
                if (desc.isNullOrBlank())return
                val ctx = view.context

                view.isLongClickable = true
                view.setOnLongClickListener(TooltipLongClickListener(ctx, desc, view))
            }
        }
    }
    /**
     * angle is in degrees. Rotating a 400x300 bitmap by 90 gives a 300x400 copy. With no bitmap,
     * nothing is recorded, but updateUndoRedo still runs.
     */
    fun rotate(angle: Int) {
        val image = drawView.drawer.getBitmap()
        if(image != null){
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())
            val rotated = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
            replaceImage(rotated)
        }
        updateUndoRedo()
    }
    /**
     * The swap command captures the current bitmap before setImage replaces it. A null newImage is
     * accepted. This method does not refresh the undo and redo views; rotate does that afterwards.
     */
    fun replaceImage(newImage: Bitmap?) {
        val v = drawView
        history.beginGroup()

        val curImage = drawView.drawer.getBitmap()
        history.add(BitmapSwapCommand(curImage, newImage))

        v.setImage(newImage)
        history.endGroup()
        // Sent straight to the listener, so the built-in "visibility" handling in runCommand never
        // sees it.
        listener.onCommand("value", listOf("imageChanged", "true"))
        v.invalidate()
    }
    fun showColorPicker(){
        val activity = activity
        // The picker opens on the saved color, or on black when none is saved.
        val color = activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getInt("line_color", Color.BLACK)
        val disp = ColorPickerDialog.newBuilder()
            .setColor(color)
            .setShowAlphaSlider(false)
            .setDialogType(ColorPickerDialog.TYPE_PRESETS)
            .setShowColorShades(true)
            .setColorShape(ColorShape.CIRCLE)
            .create()
        disp.setColorPickerDialogListener(
            object : ColorPickerDialogListener {
                override fun onColorSelected(
                    dialogId: Int,
                    color: Int
                ) {
                    // Applies the color to the tool, saves it under the key attach reads, then
                    // notifies the host.
                    currentTool.tool?.setColor(this@DrawController, color)
                    activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).edit{
                        putInt("line_color", color)
                    }
                    listener.onColorChanged(color)
                }
                override fun onDialogDismissed(dialogId: Int) {
                    // Do nothing
                }
            })
        disp.show(activity.supportFragmentManager, "color-picker-dialog")
    }
    fun showLineWidthDialog(){
        val callback = object : LabelCallback{
            // Entries in lineWidthList that are not LineWidthOption are ignored. The saved
            // "line_width" is what attach later matches against the options.
            override fun onItemSelected(item: TextLabel){
                if(item is LineWidthOption) {
                    currentTool.tool?.setStrokeWidth(this@DrawController, item.width)
                    activity
                        .getSharedPreferences("draw_tool", Context.MODE_PRIVATE)
                        .edit {
                            putFloat("line_width", item.width)
                        }
                    listener.onLineWidthChanged(item)
                }
            }
        }
        AlertDialog.Builder(activity).apply {
            setTitle(activity.getString(R.string.title_dialog_linewidth))
            setAdapter(DialogItemAdapter(activity, lineWidthList), DialogItemClickListener(callback, lineWidthList))
        }.show()
    }
    fun showToolDialog(){
        val disp = AlertDialog.Builder(activity)
        disp.setTitle(activity.getString(R.string.title_dialog_title_toolselect))
        val dialogRootView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.icon_grid_menu, null)
        disp.setView(dialogRootView)
        // The dialog is created before the adapter so DismissingItemListener can be given it. Only
        // ToolListItem selections change the tool.
        val dialog = disp.create()
        val adapter = IconGridAdapter(toolList, DismissingItemListener(
            object: ItemCallback {
                override fun onItemSelected(item: TextItem){
                    if(item is ToolListItem) {
                        setTool(item)
                    }
                }
            }, dialog))

        val gridRecyclerView = dialogRootView
            .findViewById<RecyclerView>(R.id.rvMenu)
        gridRecyclerView.adapter = adapter

        /** Set layout manager  */
        val gridLayoutManager = GridLayoutManager(activity, 6)
        gridLayoutManager.spanSizeLookup = GridSpanLookup(adapter, gridLayoutManager)
        gridRecyclerView.setHasFixedSize(true)
        gridRecyclerView.layoutManager = gridLayoutManager

        dialog.show()
    }
}
