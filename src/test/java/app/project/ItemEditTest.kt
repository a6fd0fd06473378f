/*
 * Exercises the item editor that is opened from the project editor: camera capture into a
 * FileProvider Uri, a gallery pick served by a registered content stream, rotation, the comment
 * dialog, clear and undo, scroll-mode zoom and trimming. Each test ends with Back and checks what
 * was written to the stored project. The helpers from ProjectEditTest.kt seed project "Site" with
 * createDate 1000, so saved images land under filesDir/1000. idle runs the main looper after each
 * click, so that posted work and fragment changes finish before the asserts.
 */
package app.project

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import androidx.core.content.FileProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Item editor jobs run from MainActivity through the project editor. */
@RunWith(RobolectricTestRunner::class)
class ItemEditTest {
    /** FileProvider keeps its roots per authority in a static map, while each test gets new folders. */
    @Before
    fun forgetFileProviderRoots() {
        // If the private field is ever renamed, getDeclaredField throws NoSuchFieldException and
        // every test fails in setup.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * The cast throws ClassCastException when another fragment fills R.id.contents.
     */
    private fun editor(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.contents) as ItemEditFragment

    /** Clicks the submenu button carrying the command in its tag, as a user would. */
    private fun command(view: View, tag: String) {
        // If no view under frmSubMenu carries the tag, findViewWithTag returns null and the click
        // throws.
        view.findViewById<FrameLayout>(R.id.frmSubMenu).findViewWithTag<View>(tag).performClick()
        idle()
    }

    @Test
    fun itemEditorTakesPhotosCommentsRotatesClearsAndBackSavesTheItem() {
        val (activity, project) = openProjectEditor()
        // The add action opens the editor for a new, empty item.
        fab(project.requireView(), R.id.fabAdd)
        val view = editor(activity).requireView()
        val drawView = view.findViewById<ShapeEditView>(R.id.drawView)

        // The permission must be granted before the camera button is clicked.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        view.findViewById<View>(R.id.btnCamera).performClick(); idle()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.fenverex.reportphotobook.provider", output.authority)
        // Playing the camera app, the test writes a 60×20 JPEG into the DCIM files folder under
        // the Uri's last path segment, and only then reports RESULT_OK.
        File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), output.lastPathSegment!!)
            .writeBytes(jpeg(photo(Color.BLUE, 60, 20)))
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent()); idle()
        assertEquals(60, drawView.drawer.getBitmap()!!.width)
        view.findViewById<View>(R.id.btnRotateLeft).performClick()
        // Turning left swaps the sides: 60×20 becomes 20×60.
        assertEquals(20, drawView.drawer.getBitmap()!!.width)
        view.findViewById<View>(R.id.btnRotateRight).performClick()
        view.findViewById<View>(R.id.btnRotateRight).performClick()
        // After one left turn and two right turns the photo is one turn right of the original,
        // 20×60, so the height is 60.
        assertEquals(60, drawView.drawer.getBitmap()!!.height)

        view.findViewById<View>(R.id.btnGallery).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://pick/1")
        // The resolver will serve a 120×90 red JPEG for the picked Uri.
        shadowOf(activity.contentResolver).registerInputStream(uri, jpeg(photo(Color.RED, 120, 90)).inputStream())
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri)); idle()
        assertEquals(listOf(120, 90), drawView.drawer.getBitmap()!!.let { listOf(it.width, it.height) })

        view.findViewById<View>(R.id.layoutComment).performClick(); idle()
        dialog().findViewById<EditText>(R.id.edit)!!.setText("crack")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("crack", view.findViewById<TextView>(R.id.txtComment).text.toString())

        // clear drops the photo; the submenu's undo brings it back
        view.findViewById<View>(R.id.btnClear).performClick()
        assertNull(drawView.drawer.getBitmap())
        command(view, "undo")
        assertEquals(120, drawView.drawer.getBitmap()!!.width)

        activity.onBackPressedDispatcher.onBackPressed(); idle()
        // Back writes the edited item into the project's script in the database.
        val item = stored().loadItems().single()
        assertEquals("crack", item.note)
        val saved = BitmapFactory.decodeFile(File(activity.filesDir, "1000/${item.imageName}").path)
        // The saved file is the gallery photo at 120×90, not the camera photo.
        assertEquals(listOf(120, 90), listOf(saved.width, saved.height))
    }

    @Test
    fun scrollModeZoomsAndTrimmingIsSaved() {
        // This stores a green 40×30 photo for project 1000 and returns its file name, which the
        // item then references.
        val name = saveBitmap(app, photo(Color.GREEN), 1000L, 1L)
        val (activity, project) = openProjectEditor(ItemData(note = "n", imageName = name))
        val rows = project.requireView().findViewById<RecyclerView>(R.id.rvItem)
        (rows.findViewHolderForAdapterPosition(0) as ItemViewHolder).drawView.performClick(); idle()
        val view = editor(activity).requireView()
        val drawView = view.findViewById<ShapeEditView>(R.id.drawView)

        // The first click enters scroll mode, and the second click at the end of this block leaves
        // it.
        view.findViewById<View>(R.id.btnMode).performClick(); idle()
        command(view, "zoomIn")
        // One zoomIn step takes the scale from 1 to 1.5.
        assertEquals(1.5f, drawView.touchHandler.scale, 1e-4f)
        command(view, "zoomReset")
        assertEquals(1f, drawView.touchHandler.scale, 1e-4f)
        view.findViewById<View>(R.id.btnMode).performClick(); idle()

        // the tool dialog's last entry is trimming; its submenu shrinks the trimming rectangle
        view.findViewById<View>(R.id.btnTool).performClick(); idle()
        val grid = dialog().findViewById<RecyclerView>(R.id.rvMenu)!!
        val last = grid.adapter!!.itemCount - 1
        // Scrolling lays out the last cell, so findViewHolderForAdapterPosition does not return
        // null.
        grid.scrollToPosition(last); idle()
        (grid.findViewHolderForAdapterPosition(last) as IconGridAdapter.IconViewHolder).title.performClick(); idle()
        // One trimmingIn step takes the saved trimming scale from 1 to 0.8.
        command(view, "trimmingIn")

        activity.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(0.8f, stored().loadItems().single().trimmingScale, 1e-4f)
    }
}
