package app.pagesetting

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import androidx.core.os.bundleOf
import app.project.FormEditFragment
import app.project.ProjectData
import app.project.ProjectEditFragment
import app.project.saveBitmap
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.ShapeEditView
import com.leinardi.android.speeddial.FabWithLabelView
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.core.content.FileProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PageSettingTest {
    /** FileProvider keeps its roots per authority in a static map, while each test gets new folders. */
    @Before
    fun forgetFileProviderRoots() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.contents)!!

    private fun prefs() = activity.getSharedPreferences("page_info", 0)

    /** MainActivity, the project editor, then its fabPdf. */
    private fun openPageSetting(): PageSettingFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val items = listOf(ItemData(note = "note of $(ProjectName)", imageName = saveBitmap(activity, photo, 1000L, 1L)))
        val project = ProjectData("Site: A", "", Json.encodeToString(ListSerializer(ItemData.serializer()), items), 1000L, 1000L, 0L)
        activity.supportFragmentManager.beginTransaction().replace(R.id.contents,
            ProjectEditFragment().apply { arguments = bundleOf("project" to project) }).addToBackStack(null).commit()
        idle()
        activity.findViewById<FabWithLabelView>(R.id.fabPdf).fab.performClick()
        idle()
        return fragment() as PageSettingFragment
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 600) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun layoutMenu(id: Int): Boolean {
        activity.findViewById<ImageButton>(R.id.btnMenu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(id) ?: return false
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
        return true
    }

    @Test
    fun choicesPersistPreviewDrawsAndSaveAndShareWriteThePdf() {
        val page = openPageSetting()
        val spnType = activity.findViewById<Spinner>(R.id.spnType)
        val spnLayout = activity.findViewById<Spinner>(R.id.spnLayout)
        assertEquals(9, spnType.adapter.count)
        assertEquals(13, spnLayout.adapter.count)
        spnType.setSelection(3)
        idle()
        spnLayout.setSelection(2)
        activity.findViewById<RadioButton>(R.id.rbImageSizeHigh).performClick()
        activity.findViewById<CheckBox>(R.id.chkAfterSaved).performClick()
        idle()
        assertEquals(6, prefs().getInt("items_per_page", 0))
        assertEquals(page.items[2].createDate, prefs().getLong("frame_id", -1))
        assertEquals(1600, prefs().getInt("bmp_width", 0))
        assertTrue(prefs().getBoolean("pdf_open_afetr_created", false))
        val preview = (activity.findViewById<ImageView>(R.id.drawView).drawable as BitmapDrawable).bitmap
        assertTrue((0 until preview.width step 3).any { x -> (0 until preview.height step 3).any { y -> preview.getPixel(x, y) != 0 } })

        // Save: the document chosen under 102 receives the PDF, then it is opened.
        activity.findViewById<FabWithLabelView>(R.id.fabSave).fab.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        assertEquals("Site_ A.pdf", started.intent.getStringExtra(Intent.EXTRA_TITLE))
        val uri = Uri.parse("content://docs/report.pdf")
        val out = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(uri, out)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor { ShadowToast.getTextOfLatestToast() == "Completed" }
        assertEquals("%PDF", String(out.toByteArray().copyOf(4)))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // Share: written through the FileProvider, then sent.
        val sender = ComponentName("other", "other.Send")
        shadowOf(activity.packageManager).addActivityIfNotPresent(sender)
        shadowOf(activity.packageManager).addIntentFilterForActivity(sender,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<FabWithLabelView>(R.id.fabShare).fab.performClick()
        var sent: Intent? = null
        waitFor { sent = shadowOf(activity).nextStartedActivity; sent != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        val shared = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.fenverex.reportphotobook.provider", shared.authority)
        assertTrue(activity.getExternalFilesDir(null)!!.resolve("Site_ A.pdf").length() > 0)
    }

    @Test
    fun customFrameCreateRenameEditDelete() {
        val page = openPageSetting()
        // A built-in frame is selected: only "create" is offered.
        assertFalse(layoutMenu(R.id.actionEditLayout))
        assertTrue(layoutMenu(R.id.actionCreateLayout))
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<RadioButton>(R.id.rbBlank).isChecked = true
        dialog.findViewById<EditText>(R.id.editName).setText("Mine")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(fragment() is FormEditFragment)

        // Back stores the edited frame and returns to the page settings.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(fragment() is PageSettingFragment)
        val mine = page.items.first { it.name == "Mine" }
        assertTrue(mine.createDate >= 100)
        assertTrue(mine.script.isNotEmpty())
        assertEquals(14, activity.findViewById<Spinner>(R.id.spnLayout).adapter.count)

        assertTrue(layoutMenu(R.id.actionRenameLayout))
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.editName).setText("Renamed")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotNull(page.items.firstOrNull { it.name == "Renamed" })

        // Edit: a circle drawn by touch, undone and redone through the submenu, is stored on Back.
        assertTrue(layoutMenu(R.id.actionEditLayout))
        val editor = fragment().requireView()
        val drawView = editor.findViewById<ShapeEditView>(R.id.drawView)
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f))
            drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0))
        for ((tag, shapes) in listOf("undo" to 0, "redo" to 1)) {
            editor.findViewById<FrameLayout>(R.id.frmSubMenu).findViewWithTag<View>(tag).performClick()
            idle()
            assertEquals(shapes, drawView.drawer.shapes.size)
        }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(page.items.first { it.name == "Renamed" }.script.contains("Circle"))

        assertTrue(layoutMenu(R.id.actionDeleteLayout))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(page.items.firstOrNull { it.name == "Renamed" })
        assertEquals(13, activity.findViewById<Spinner>(R.id.spnLayout).adapter.count)
    }
}
