/*
 * Robolectric tests that drive the item editor through its real UI. Setup creates a project with
 * the FAB and the name dialog, opens the item editor and gives it a green 224 x 168 photo, twice
 * the drawing base on each side. Helpers pick a tool from the controller's tool list, replay drags
 * as touch events given in drawing coordinates, confirm the latest dialog and press submenu
 * buttons by tag. The tests then check the drawer's shapes, undo and redo, property dialogs,
 * rendered pixels, and that the shapes come back after the item is reopened.
 */
package app.draw.tool

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.project.DrawController
import app.project.ItemViewHolder
import app.project.ToolListItem
import app.project.findEdit
import app.shape.edit.Shape
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView
import com.fenverex.reportphotobook.shape.*
import com.leinardi.android.speeddial.FabWithLabelView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * NATIVE graphics mode makes Bitmap and Canvas draw real pixels, which the pixel checks need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawToolsTest {
    private lateinit var activity: MainActivity
    /**
     * These getters look the view up on every access, so they stay correct if the editor view is
     * replaced.
     */
    private val view get() = activity.findViewById<ShapeEditView>(R.id.drawView)
    private val dc: DrawController get() = view.drawController!!
    private val shapes get() = view.drawer.shapes

    /**
     * Runs the main looper's pending tasks so that dialogs, fragment changes and redraws finish
     * before the next step.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /** MainActivity: new project (FAB, name dialog), then the item editor from fabAdd. */
    @Before
    fun openItemEditor() {
        // setup runs create, start and resume, so MainActivity has already added the project list.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fab).performClick()
        val nameDialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        findEdit(nameDialog.window!!.decorView)!!.setText("P")
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        activity.findViewById<FabWithLabelView>(R.id.fabAdd).fab.performClick(); idle()
        dc.replaceImage(Bitmap.createBitmap(224, 168, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) })
    }

    private inline fun <reified T : DrawTool> use(): T {
        // first throws if no tool of type T is listed. The tool instance is returned so a test can
        // set its selection.
        val item = dc.toolList.first { (it as? ToolListItem)?.tool is T } as ToolListItem
        dc.setTool(item); idle()
        return item.tool as T
    }

    /** Drags through drawing coordinates (base 112 x 84) by touch events on the view. */
    private fun drag(vararg p: Float) {
        // Example: if drawBounds is 448 pixels wide from left 0, drawing x 10 becomes 10 * 448 /
        // 112 = 40 pixels.
        val b = view.drawer.drawBounds
        fun ev(action: Int, i: Int) = MotionEvent.obtain(0, 0, action,
            b.left + p[i] * b.width() / view.drawer.baseWidth, b.top + p[i + 1] * b.height() / view.drawer.baseHeight, 0)
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 0))
        // Values come in x, y pairs: the first pair is the down, the last pair is the up, and any
        // pairs between them are moves. A single pair, as in drag(40f, 20f), is a tap.
        for (i in 2 until p.size - 2 step 2) view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, i))
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, p.size - 2)); idle()
    }

    /**
     * Fills R.id.editText only when text is given, runs setup for any other fields, then presses
     * OK.
     */
    private fun okDialog(text: String? = null, setup: (AlertDialog) -> Unit = {}) {
        val d = ShadowAlertDialog.getLatestAlertDialog()
        text?.let { d.findViewById<EditText>(R.id.editText).setText(it) }
        setup(d)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    private fun assertBounds(s: Shape, l: Float, t: Float, r: Float, b: Float) =
        s.getBounds().let { assertArrayEquals(floatArrayOf(l, t, r, b), floatArrayOf(it.left, it.top, it.right, it.bottom), 1e-3f) }

    private fun submenu(tag: String) {
        activity.findViewById<View>(R.id.frmSubMenu).findViewWithTag<View>(tag).performClick(); idle()
    }

    @Test
    fun eachToolDrawsItsShapeAndTheShapesComeBackFromTheItemsOption() {
        // Five drag tools each draw through the same points, from 10,10 via 20,15 to 40,30.
        for (draw in listOf<() -> Unit>({ use<CircleTool>() }, { use<RectangleTool>() }, { use<LineTool>() },
                { use<FreehandTool>() }, { use<CloudMarkTool>() }))
            draw().also { drag(10f, 10f, 20f, 15f, 40f, 30f) }
        assertEquals(listOf(CircleShape::class, RectangleShape::class, LineShape::class, PolylineShape::class, CloudMarkShape::class),
            shapes.map { it::class })
        // Circle and rectangle bounds span the first and last points; the middle point does not
        // change them.
        assertBounds(shapes[0], 10f, 10f, 40f, 30f)
        assertBounds(shapes[1], 10f, 10f, 40f, 30f)
        assertEquals(0.5f, (shapes[1] as RectangleShape).lineWidth)
        assertEquals(3, (shapes[3] as PolylineShape).pts.size)

        // Two undos remove the cloud mark and the stroke, leaving three shapes; one redo brings
        // back only the stroke.
        submenu("undo"); submenu("undo")
        assertEquals(3, shapes.size)
        submenu("redo")
        assertEquals(PolylineShape::class, shapes.last()::class)

        // Each label tool first asks for its text. The text tool is then placed by a tap, the
        // others by a drag.
        use<TextTool>(); okDialog("Hello"); drag(50f, 40f)
        use<CalloutTool>(); okDialog("Note"); drag(20f, 20f, 60f, 50f)
        use<LeaderTool>(); okDialog("Lead"); drag(10f, 60f, 40f, 70f)
        use<DimensionTool>(); okDialog("12m"); drag(10f, 80f, 100f, 80f)
        // The filter size at spinner position 3 is checked below as 2.
        use<FilterTool>(); okDialog { it.findViewById<Spinner>(R.id.spnFilterSize).setSelection(3) }
        drag(60f, 10f, 90f, 30f)
        // After the undo and redo, four drawn shapes remain, so the label shapes start at index 4.
        val labels = shapes.drop(4)
        assertEquals("Hello", (labels[0] as TextShape).text)
        assertEquals(CalloutShape::class, labels[1]::class)
        // The callout's point is where its drag began.
        assertEquals(20f, (labels[1] as CalloutShape).point.x, 1e-4f)
        assertEquals("Lead", (labels[2] as LeaderShape).text)
        // The dimension's p1 is where its drag ended.
        assertEquals(100f, (labels[3] as DimensionShape).p1.x, 1e-4f)
        assertEquals(2f, (labels[4] as FilterShape).filterSize)
        // a label tool hands over to the select tool with the new shape selected
        assertSame(labels[4], (dc.getTool() as SelectTool).selected)
        // the text box is its text plus the padding on each side, so it stays centred on the press
        (labels[0] as TextShape).let { assertEquals(50.5f, it.right, 1e-4f); assertEquals(40f, (it.top + it.bottom) / 2, 1e-4f) }
        // on screen the photo shows where no shape is, and the rectangle and circle share a black left edge
        fun px(x: Float, y: Float) = view.drawer.drawBounds.let { b ->
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
                .getPixel((b.left + x * b.width() / view.drawer.baseWidth).toInt(), (b.top + y * b.height() / view.drawer.baseHeight).toInt()) }
        // Point 105,5 lies beyond every drag, since all of them end by x 100.
        assertEquals(Color.GREEN, px(105f, 5f))
        assertEquals(Color.BLACK, px(10f, 20f))
        // detached and attached again at the same size, the view still draws
        (view.parent as ViewGroup).let { p -> val v = view; val i = p.indexOfChild(v); p.removeView(v); p.addView(v, i) }; idle()
        assertEquals(Color.GREEN, px(105f, 5f))

        // property dialogs of the selected shape: text (with size), callout, leader, dimension, filter
        for (i in 0 until 5) {
            (dc.getTool() as SelectTool).selected = shapes[4 + i]; submenu("property")
            // The four text shapes get Edit0 to Edit3. The filter dialog has no text field, and
            // the ?. calls skip any spinner a dialog lacks.
            okDialog(if (i < 4) "Edit$i" else null) { it.findViewById<Spinner>(R.id.spnFontSize)?.setSelection(3)
                it.findViewById<Spinner>(R.id.spnFilterSize)?.setSelection(0) }
        }
        // Reflection reads getText from four different shape classes in one expression.
        assertEquals(listOf("Edit0", "Edit1", "Edit2", "Edit3"), shapes.drop(4).take(4).map { it.javaClass.getMethod("getText").invoke(it) })
        // Font position 3 gives size 6, and filter position 0 gives 0.75.
        assertEquals(6f, (shapes[4] as TextShape).fontSize)
        assertEquals(0.75f, (shapes[8] as FilterShape).filterSize)

        // A copy taken before leaving the editor, compared with the shapes after the item is
        // opened again.
        val drawn = shapes.toList()
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        val row = activity.findViewById<RecyclerView>(R.id.rvItem).findViewHolderForAdapterPosition(0) as ItemViewHolder
        // Tapping the first row's picture reopens the editor, whose shapes must equal the ones
        // drawn.
        row.drawView.performClick(); idle()
        assertEquals(drawn, shapes)
    }

    @Test
    fun selectToolMovesEditsRestylesAndDeletesAShape() {
        use<LineTool>(); drag(20f, 20f, 60f, 20f)
        use<SelectTool>()
        drag(40f, 20f, 45f, 25f, 50f, 30f)          // pick the line and move it by (10, 10)
        assertBounds(shapes.single(), 30f, 30f, 70f, 30f)
        submenu("undo")
        assertBounds(shapes.single(), 20f, 20f, 60f, 20f)

        drag(40f, 20f); drag(20f, 20f, 15f, 12f, 10f, 5f)      // select, then drag its start handle
        // The start handle moved from 20,20 to 10,5 while the end stayed at 60,20.
        assertBounds(shapes.single(), 10f, 5f, 60f, 20f)

        submenu("property")
        okDialog { it.findViewById<CheckBox>(R.id.chkEndArrow).isChecked = true }
        assertEquals(ArrowStyle(3f), (shapes.single() as LineShape).endArrow)

        // Picking list item 4 sets width 1 on the selected line and saves it as line_width in the
        // draw_tool preferences.
        dc.showLineWidthDialog()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(it, 4, 4L) }
        idle()
        assertEquals(1f, (shapes.single() as LineShape).line_width)
        assertEquals(1f, activity.getSharedPreferences("draw_tool", Context.MODE_PRIVATE).getFloat("line_width", 0f))
        // Setting a colour on the current tool recolours the selected line.
        dc.getTool().setColor(dc, Color.RED)
        assertEquals(Color.RED, (shapes.single() as LineShape).line_color)

        // Delete removes the selected line, and undo brings it back.
        submenu("delete")
        assertTrue(shapes.isEmpty())
        submenu("undo")
        assertEquals(1, shapes.size)

        // The stroke spans 80 to 100 by 60 to 70. Grabbing it at 90,70 and dragging to 80,70 moves
        // it 10 to the left.
        use<FreehandTool>(); drag(80f, 60f, 90f, 70f, 100f, 60f)
        use<SelectTool>(); drag(90f, 70f, 85f, 70f, 80f, 70f)   // move the stroke, then undo the move
        assertBounds(shapes.last(), 70f, 60f, 90f, 70f)
        submenu("undo")
        assertBounds(shapes.last(), 80f, 60f, 100f, 70f)

        // a straight vertical stroke has no width; dragging its bottom handle down stretches it
        use<FreehandTool>(); drag(80f, 10f, 80f, 20f, 80f, 30f)
        // The selection is set directly; the bottom handle moves from 30 to 40 while the width
        // stays 0.
        use<SelectTool>().selected = shapes.last(); drag(80f, 30f, 80f, 35f, 80f, 40f)
        assertBounds(shapes.last(), 80f, 10f, 80f, 40f)

        // a handle drag edits a copy, so the cloud mark, leader and dimension keep their own points
        use<CloudMarkTool>(); drag(10f, 40f, 20f, 45f, 40f, 60f)
        use<LeaderTool>(); okDialog("Lead"); drag(10f, 60f, 40f, 70f)
        use<DimensionTool>(); okDialog("12m"); drag(10f, 80f, 100f, 80f)
        // Works on the last three shapes, the cloud mark, leader and dimension, dragging each
        // one's first corner by 2, -5.
        for ((i, s) in shapes.withIndex().toList().takeLast(3)) {
            val c = s.getCorner(0)
            use<SelectTool>().selected = s; drag(c.x, c.y, c.x + 2f, c.y - 5f, c.x + 2f, c.y - 5f)
            // s, held from before the drag, is unchanged, while the entry now at index i differs.
            assertEquals(c, s.getCorner(0))
            assertNotEquals(c, shapes[i].getCorner(0))
        }

        // over a photo smaller than the drawing the filter cells come out under a pixel, and still draw
        dc.replaceImage(Bitmap.createBitmap(56, 42, Bitmap.Config.ARGB_8888))
        use<FilterTool>(); okDialog(); drag(60f, 10f, 90f, 30f)
        // Passes as long as drawing does not throw; nothing is asserted.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }
}
