/*
 * ListTestBase gathers helpers for the list-screen tests: access to the "project,db" database,
 * seeding projects by name and createDate, launching MainActivity, advancing the looper, polling
 * and answering dialogs. ProjectListTest runs on a large screen configuration. It checks creating
 * a project, renaming and deleting through a row's popup, releasing the adapter, and deleting in
 * selection mode. The list shows the newest createDate first, which the row positions in these
 * tests rely on.
 */
package app.project

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.ContextMenuRecyclerView
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

abstract class ListTestBase {
    val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Each call opens a new ProjectDatabase object on the same named file.
     */
    fun db() = ProjectDatabase(ctx, "project,db")
    /**
     * The date serves as the createDate and is also passed as the second date value.
     */
    fun seed(name: String, date: Long, script: String = "") = db().insertProject(ProjectData(name, "", script, date, date, 0))
    fun names() = db().loadProjects().map { it.projectName }
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * Unlike the top-level idle, this moves the clock 100 ms each call, so short delayed tasks run
     * too.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    fun waitUntil(cond: () -> Boolean) {
        // The loop checks up to 300 times, each time after 100 ms of looper time and a 20 ms real
        // sleep that lets background threads progress, which makes about 6 seconds of real time
        // before it fails.
        repeat(300) { idle(); if (cond()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * With no AlertDialog or no message view, the nullable chain gives null, and toString turns it
     * into the string "null" instead of throwing.
     */
    fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()
    /**
     * The search is depth-first and includes the root, so the results come in tree order.
     */
    fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }
    fun type(vararg texts: String, button: Int = BUTTON_POSITIVE) {
        // zip pairs fields and texts in tree order and drops extras on either side, so type() with
        // no texts only presses the button.
        views(dialog().window!!.decorView, EditText::class.java).zip(texts).forEach { (e, t) -> e.setText(t) }
        dialog().getButton(button).performClick(); idle()
    }
    fun row(a: Activity, pos: Int) =
        a.findViewById<RecyclerView>(R.id.rvProject).findViewHolderForAdapterPosition(pos) as ProjectViewHolder
    fun listAdapter(a: Activity) = a.findViewById<RecyclerView>(R.id.rvProject).adapter as ProjectListAdapter
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp")
class ProjectListTest : ListTestBase() {
    @Test
    fun createProjectStoresAndOpensItOnlyOnOk() {
        val a = launch()
        a.findViewById<View>(R.id.fab).performClick(); idle()
        // Cancelling with the negative button must store nothing.
        type("Nothing", button = BUTTON_NEGATIVE)
        assertTrue(names().isEmpty())
        a.findViewById<View>(R.id.fab).performClick(); idle()
        type("Site")
        assertEquals(listOf("Site"), names())
        val editor = a.supportFragmentManager.findFragmentById(R.id.contents)
        assertTrue(editor is ProjectEditFragment)
        // The new project reaches the editor in its "project" argument.
        assertEquals("Site", editor!!.requireArguments().getParcelable<ProjectData>("project")!!.projectName)
    }

    private fun popup(a: Activity, pos: Int, item: Int) {
        row(a, pos).menuButton.performClick(); idle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item)); idle()
    }

    @Test
    fun renameAndDeleteFromTheRowPopup() {
        seed("A", 1000); seed("B", 1001)
        // The file gives B's folder (1001) content, so the test can check that deleting B removes
        // the folder.
        File(projectDir(ctx, 1001), "p.jpg").writeText("x")
        val a = launch()
        // Row 0 is B, the newer project.
        popup(a, 0, R.id.action_edit)
        type("B2")
        assertEquals(listOf("B2", "A"), names())
        assertEquals("B2", row(a, 0).commentText.text.toString())
        popup(a, 0, R.id.action_delete)
        // No text is needed: this only confirms the deletion.
        type()
        assertEquals(listOf("A"), names())
        assertFalse(File(ctx.filesDir, "1001").exists())
        assertEquals(listOf("A"), listAdapter(a).projects.map { it.projectName })
    }

    @Test
    fun theListTakesItsAdapterAgainAndLetsTheOldOneGo() {
        val a = launch()
        val rv = a.findViewById<ContextMenuRecyclerView>(R.id.rvProject)
        val adapter = listAdapter(a)
        // Setting the same adapter again and then null must unregister it, leaving it with no
        // observers.
        rv.adapter = adapter
        rv.adapter = null
        assertFalse(adapter.hasObservers())
    }

    @Test
    fun selectionModeDeletesExactlyTheSelectedProjects() {
        seed("A", 1000); seed("B", 1001); seed("C", 1002); seed("D", 1003)
        val a = launch()
        // The rows are D, C, B and A. The long press selects D at row 0, the tap on row 2 selects
        // B, and the two taps on row 1 cancel out, which leaves 0 and 2.
        row(a, 0).rootView.performLongClick(); idle()
        val adapter = listAdapter(a)
        assertTrue(adapter.selectionMode)
        row(a, 2).rootView.performClick(); row(a, 1).rootView.performClick(); row(a, 1).rootView.performClick(); idle()
        assertEquals(listOf(0, 2), adapter.getSelectedPositions())
        a.findViewById<View>(R.id.action_delete_selected).performClick(); idle()
        type()
        assertEquals(listOf("C", "A"), names())
        assertEquals(listOf("C", "A"), adapter.projects.map { it.projectName })
        // the mode stays: a tap on A, which moved up from row 3, selects it and only it is deleted
        row(a, 1).rootView.performClick(); idle()
        // A selected row shows the accent color as its card background.
        assertEquals(ColorConstants.accentColor, (row(a, 1).cardView.background as ColorDrawable).color)
        a.findViewById<View>(R.id.action_delete_selected).performClick(); idle()
        type()
        assertEquals(listOf("C"), names())
        // A full Back press, down then up, leaves selection mode and clears the selection.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); idle()
        assertFalse(adapter.selectionMode)
        assertTrue(adapter.getSelectedPositions().isEmpty())
    }
}
