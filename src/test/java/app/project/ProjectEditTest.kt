/*
 * Holds top-level helpers shared by the tests in this package, followed by the project editor
 * tests. openProjectEditor serializes the given items to a JSON script and stores them as project
 * "Site". It then starts MainActivity and taps the first list row, so each test begins inside
 * ProjectEditFragment. The tests rename the project, edit a note through the field picker, delete
 * a row through its popup and hand the project back with Back. They also add photos from a
 * multiple pick, drag a row to a new place and open an item by tapping it.
 */
package app.project

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * This is read on every call, so it always returns the application of the running test.
 */
internal val app get() = RuntimeEnvironment.getApplication()
/**
 * idle runs only tasks that are due now, while idleFor also moves the looper clock forward, which
 * delayed work such as the long-press timeout needs.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()
internal fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
/**
 * A new database object is opened on every call; first() throws when no project is stored, and
 * these tests store exactly one.
 */
internal fun stored() = ProjectDatabase(app, "project,db").loadProjects().first()
/**
 * The cast throws when no dialog has been shown or the latest one is not an AlertDialog.
 */
internal fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
/**
 * The default size is 40×30, filled with a single color.
 */
internal fun photo(color: Int, w: Int = 40, h: Int = 30) =
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
/**
 * The bytes are a quality-90 JPEG, which decodes back to the same width and height.
 */
internal fun jpeg(bitmap: Bitmap) =
    ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

/** Stores project "Site" (createDate 1000) with the items, starts MainActivity and taps it in the list. */
internal fun openProjectEditor(vararg items: ItemData): Pair<MainActivity, ProjectEditFragment> {
    // With no items, the script is the empty JSON array "[]".
    val script = Json.encodeToString(ListSerializer(ItemData.serializer()), items.toList())
    ProjectDatabase(app, "project,db").insertProject(ProjectData("Site", "", script, 1000L, 1000L, 0L))
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Idling lets the list bind its rows, so row 0 has a view holder to tap.
    idle()
    (activity.findViewById<RecyclerView>(R.id.rvProject).findViewHolderForAdapterPosition(0) as ProjectViewHolder).rootView.performClick()
    idle()
    return activity to activity.supportFragmentManager.findFragmentById(R.id.contents) as ProjectEditFragment
}

internal fun fab(view: View, id: Int) {
    val dial = view.findViewById<SpeedDialView>(R.id.fabsMenu)
    // Opening without animation adds the action views as children right away, so they can be
    // searched below; first() throws when no action has the id.
    dial.open(false)
    (0 until dial.childCount).map { dial.getChildAt(it) }.filterIsInstance<FabWithLabelView>()
        .first { it.speedDialActionItem.id == id }.fab.performClick()
    idle()
}

/**
 * Searches depth-first and returns the first EditText, or null when the tree has none.
 */
internal fun findEdit(v: View): EditText? = when (v) {
    is EditText -> v
    is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
    else -> null
}

/** Project editor jobs run from MainActivity: the list opens a stored project. */
@RunWith(RobolectricTestRunner::class)
class ProjectEditTest {
    @Test
    fun projectEditorRenamesDeletesEditsNotesAndHandsProjectBack() {
        val red = saveBitmap(app, photo(Color.RED), 1000L, 1L)
        val (activity, fragment) = openProjectEditor(ItemData(note = "first", imageName = red), ItemData(note = "second"))
        val view = fragment.requireView()
        assertEquals("Site", view.findViewById<TextView>(R.id.txtName).text.toString())
        val rv = view.findViewById<RecyclerView>(R.id.rvItem)
        val row0 = rv.findViewHolderForAdapterPosition(0) as ItemViewHolder
        assertEquals("first", row0.commentView.text.toString())
        val thumb = (row0.drawView.drawable as BitmapDrawable).bitmap
        // Robolectric's bitmap description records the path it was decoded from, so this shows the
        // thumbnail was read from the project's 1000 folder.
        assertTrue(shadowOf(thumb).description.contains("1000/$red"))

        // rename
        view.findViewById<View>(R.id.layoutProjectName).performClick()
        // findEdit is used because the rename dialog's field is found by type, not by id.
        findEdit(dialog().window!!.decorView)!!.setText("Renamed")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("Renamed", view.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals("Renamed", stored().projectName)

        // tap a note: the field picker inserts $(ProjectName), OK saves it
        (rv.findViewHolderForAdapterPosition(0) as ItemViewHolder).commentView.performClick(); idle()
        val noteDialog = dialog()
        // The field is cleared first, so the inserted field reference becomes the whole note.
        noteDialog.findViewById<EditText>(R.id.edit)!!.setText("")
        noteDialog.findViewById<View>(R.id.btnField)!!.performClick(); idle()
        // Entry 0 of the picker list inserts $(ProjectName).
        dialog().listView.performItemClick(null, 0, 0); idle()
        assertEquals("$(ProjectName)", noteDialog.findViewById<EditText>(R.id.edit)!!.text.toString())
        // OK is pressed on the saved note dialog, because dialog() now returns the picker.
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("$(ProjectName)", stored().loadItems()[0].note)

        // delete row 1 from its popup, after the confirmation
        (rv.findViewHolderForAdapterPosition(1) as ItemViewHolder).menuButton.performClick(); idle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is never shown in Robolectric, so its click listener is called directly with
        // the delete item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_delete)); idle()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Only row 0's note remains, in its edited form.
        assertEquals(listOf("$(ProjectName)"), stored().loadItems().map { it.note })

        // Back hands the edited project to the list
        activity.onBackPressedDispatcher.onBackPressed(); idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.contents) as ProjectListFragment
        // Back puts the list in place again, and its first project carries the new name.
        assertEquals("Renamed", list.projectViewAdapter.projects[0].projectName)
    }

    @Test
    fun multiPickAddsEachPhotoAsAnItemAndTheRowsStillDragAndOpen() {
        val (activity, fragment) = openProjectEditor()
        fab(fragment.requireView(), R.id.fabAddMulti)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Each of the three Uris serves its own 120×90 blue JPEG.
        val uris = listOf(Uri.parse("content://pick/1"), Uri.parse("content://pick/2"), Uri.parse("content://pick/3"))
        uris.forEach { uri ->
            shadowOf(activity.contentResolver).registerInputStream(uri, jpeg(photo(Color.BLUE, 120, 90)).inputStream())
        }
        // The ClipData carries two Uris, so this result adds two items.
        val clip = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        idle()
        // a single photo picked comes back as the data Uri alone, without ClipData
        fab(fragment.requireView(), R.id.fabAddMulti)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uris[2]))
        idle()
        val items = stored().loadItems()
        assertEquals(3, items.size)
        // Each picked photo is saved under a different file name.
        assertEquals(3, items.map { it.imageName }.toSet().size)
        items.map { BitmapFactory.decodeFile(File(activity.filesDir, "1000/${it.imageName}").path) }
            .forEach { assertEquals(listOf(120, 90), listOf(it.width, it.height)) }
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rvItem)
        assertEquals(3, rv.adapter!!.itemCount)
        // Exactly one divider is attached after items were added twice.
        assertEquals(1, (0 until rv.itemDecorationCount).count { rv.getItemDecorationAt(it) is DividerItemDecoration })

        // a long press on row 0's photo drags it below row 1; the order is saved when the drag ends
        val first = items[0].imageName
        // This point is 20 pixels below the center of row 1's photo.
        val below = photoCenter(rv, 1).let { PointF(it.x, it.y + 20) }
        // idleFor(1000) moves past the long-press timeout, so the drag begins before the moves.
        touch(rv, MotionEvent.ACTION_DOWN, photoCenter(rv, 0)); idleFor(1000)
        // The first move stays at the press point, and the second crosses into row 1.
        touch(rv, MotionEvent.ACTION_MOVE, photoCenter(rv, 0)); touch(rv, MotionEvent.ACTION_MOVE, below); idle()
        touch(rv, MotionEvent.ACTION_UP, below); idleFor(1000)
        rv.draw(Canvas(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.ARGB_8888)))   // the next frame
        // The first picked photo now sits at index 1 of the stored order.
        assertEquals(first, stored().loadItems()[1].imageName)
        // a tap on row 1's photo then opens that item
        touch(rv, MotionEvent.ACTION_DOWN, photoCenter(rv, 1)); touch(rv, MotionEvent.ACTION_UP, photoCenter(rv, 1)); idle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.contents) as ItemEditFragment
        // The opened editor's "item" argument is the photo that was dragged down.
        assertEquals(first, editor.requireArguments().getParcelable<ItemData>("item")!!.imageName)
    }

    /**
     * The result is in RecyclerView coordinates: the item's offset plus the photo view's offset
     * plus half its size, so an item at top 100 with the photo at top 8 and 60 high gives y 138.
     */
    private fun photoCenter(rv: RecyclerView, position: Int) = (rv.findViewHolderForAdapterPosition(position) as ItemViewHolder)
        .let { PointF(it.itemView.left + it.drawView.left + it.drawView.width / 2f, it.itemView.top + it.drawView.top + it.drawView.height / 2f) }

    private fun touch(v: View, action: Int, at: PointF) {
        // Down time and event time are both now, and the meta state is 0.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.x, at.y, 0))
    }
}
