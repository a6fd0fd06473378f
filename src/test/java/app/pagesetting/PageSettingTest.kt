/*
 * Exercises PageSettingFragment end to end inside Robolectric. The screen is reached from
 * ProjectEditFragment's fabPdf, its spinners and checkboxes are checked against the page_info
 * preferences, and the PDFs it saves, shares or builds over a picked background are parsed back
 * with PDFBox. Custom frames are created, renamed, edited in FormEditFragment and deleted through
 * btnMenu's popup. Every test first calls openPageSetting, which sets the controller and activity
 * that all the helpers read. Document pickers are answered with receiveResult on Uris the shadow
 * ContentResolver backs, and work done off the main thread is awaited with waitFor.
 */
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
import android.provider.OpenableColumns
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.contentstream.operator.Operator
import com.tom_roush.pdfbox.cos.COSNumber
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.text.PDFTextStripper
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
import org.robolectric.fakes.RoboCursor
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PageSettingTest {
    /** FileProvider keeps its roots per authority in a static map, while each test gets new folders. */
    @Before
    fun forgetFileProviderRoots() {
        // Reflection clears the private static sCache map so each test's FileProvider paths
        // resolve against that test's own folders. The cast to HashMap relies on the field's
        // runtime type.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * Both are lateinit and set only by openPageSetting, so any helper used before it throws. The
     * controller is kept so a test can recreate the activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The fragment currently shown in R.id.contents; the !! makes a missing one fail the test at
     * once.
     */
    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.contents)!!

    /**
     * page_info is the preferences file the screen writes its choices to, read here with mode 0
     * (private).
     */
    private fun prefs() = activity.getSharedPreferences("page_info", 0)

    /** MainActivity, the project editor, then its fabPdf. */
    private fun openPageSetting(itemCount: Int = 1): PageSettingFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // Each of the itemCount items saves the same 40x30 photo, passing its index as the last
        // argument. Every note carries $(ProjectName), which the saved PDFs must show expanded as
        // "Site: A".
        val items = (1..itemCount).map { ItemData(note = "note of $(ProjectName)", imageName = saveBitmap(activity, photo, 1000L, it.toLong())) }
        val project = ProjectData("Site: A", "", Json.encodeToString(ListSerializer(ItemData.serializer()), items), 1000L, 1000L, 0L)
        activity.supportFragmentManager.beginTransaction().replace(R.id.contents,
            ProjectEditFragment().apply { arguments = bundleOf("project" to project) }).addToBackStack(null).commit()
        idle()
        // The click goes to the fab inside the labelled view. The second idle lets the move to
        // PageSettingFragment commit before the cast below.
        activity.findViewById<FabWithLabelView>(R.id.fabPdf).fab.performClick()
        idle()
        return fragment() as PageSettingFragment
    }

    /**
     * Up to 600 rounds of idling the looper and then sleeping 50 ms, about 30 seconds in all. On
     * timeout it returns without failing, so callers must assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 600) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** fabSave: the document chosen under 102 receives the PDF. */
    private fun savePdf(): ByteArray {
        activity.findViewById<FabWithLabelView>(R.id.fabSave).fab.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        // The suggested title is derived from the project name: "Site: A" becomes "Site_ A.pdf",
        // with the colon replaced by an underscore.
        assertEquals("Site_ A.pdf", started.intent.getStringExtra(Intent.EXTRA_TITLE))
        val uri = Uri.parse("content://docs/report.pdf")
        val out = ByteArrayOutputStream()
        // The stream is registered before the result arrives, so the export writes into out.
        shadowOf(activity.contentResolver).registerOutputStream(uri, out)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // If the toast never comes, the returned bytes may be incomplete and the caller's parse or
        // prefix check fails.
        waitFor { ShadowToast.getTextOfLatestToast() == "Completed" }
        return out.toByteArray()
    }

    /**
     * Returns false without clicking when the popup lacks the item, which lets tests check which
     * frame actions are offered. Otherwise the listener is called directly, as a tap would call
     * it.
     */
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
        // The spinners start with 9 page types and 13 built-in layouts.
        assertEquals(9, spnType.adapter.count)
        assertEquals(13, spnLayout.adapter.count)
        spnType.setSelection(3)
        // The idle between the two selections lets the type spinner's listener run before a layout
        // is picked.
        idle()
        spnLayout.setSelection(2)
        activity.findViewById<RadioButton>(R.id.rbImageSizeHigh).performClick()
        activity.findViewById<CheckBox>(R.id.chkAfterSaved).performClick()
        idle()
        // Type position 3 is stored as 6 items per page, and layout position 2 as the createDate
        // of page.items[2] under frame_id. The high image size is stored as a bitmap width of
        // 1600.
        assertEquals(6, prefs().getInt("items_per_page", 0))
        assertEquals(page.items[2].createDate, prefs().getLong("frame_id", -1))
        assertEquals(1600, prefs().getInt("bmp_width", 0))
        assertTrue(prefs().getBoolean("pdf_open_afetr_created", false))
        val preview = (activity.findViewById<ImageView>(R.id.drawView).drawable as BitmapDrawable).bitmap
        // Sampling every third pixel is enough to show the preview bitmap is not fully
        // transparent.
        assertTrue((0 until preview.width step 3).any { x -> (0 until preview.height step 3).any { y -> preview.getPixel(x, y) != 0 } })

        // Save: the document chosen under 102 receives the PDF, then it is opened.
        assertEquals("%PDF", String(savePdf().copyOf(4)))
        // Because chkAfterSaved was ticked, a successful save is followed by an ACTION_VIEW start.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // Share: written through the FileProvider, then sent.
        val sender = ComponentName("other", "other.Send")
        shadowOf(activity.packageManager).addActivityIfNotPresent(sender)
        shadowOf(activity.packageManager).addIntentFilterForActivity(sender,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<FabWithLabelView>(R.id.fabShare).fab.performClick()
        var sent: Intent? = null
        // The share file is written in the background, so the test polls until the started intent
        // appears.
        waitFor { sent = shadowOf(activity).nextStartedActivityForResult?.intent; sent != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        val shared = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.fenverex.reportphotobook.provider", shared.authority)
        // The temp copy uses the same derived title as the saved document, under the external
        // files directory.
        val temp = activity.getExternalFilesDir(null)!!.resolve("Site_ A.pdf")
        assertTrue(temp.length() > 0)
        // The mail app's answer to 103 removes the temp PDF.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, Intent())
        idle()
        assertFalse(temp.exists())
    }

    @Test
    fun customFrameCreateRenameEditDelete() {
        var page = openPageSetting()
        // A built-in frame, a right-to-left one too, is selected: only "create" is offered.
        activity.findViewById<Spinner>(R.id.spnLayout).setSelection(page.items.indexOfFirst { it.createDate == 101L })
        idle()
        activity.findViewById<ImageButton>(R.id.btnMenu).performClick()
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().menu.size())
        assertTrue(layoutMenu(R.id.actionCreateLayout))
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The create dialog gets the blank choice and the name "Mine". Confirming it opens
        // FormEditFragment for the new frame.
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
        // Once Back saves it, the new custom frame has a createDate of at least 100 and a
        // non-empty script, and the layout spinner grows from 13 to 14 entries.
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
        // One down, move and up gesture dragging from (100,100) to (140,140) draws a single shape.
        // The later "Circle" check shows it is stored as a circle.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f))
            drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0))
        for ((tag, shapes) in listOf("undo" to 0, "redo" to 1)) {
            // The undo and redo buttons are found by view tag inside the submenu frame; after undo
            // there are 0 shapes, after redo 1.
            editor.findViewById<FrameLayout>(R.id.frmSubMenu).findViewWithTag<View>(tag).performClick()
            idle()
            assertEquals(shapes, drawView.drawer.shapes.size)
        }
        // The drawing outlives the activity being recreated.
        activity = controller.recreate().get()
        idle()
        assertEquals(1, fragment().requireView().findViewById<ShapeEditView>(R.id.drawView).drawer.shapes.size)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // After the recreation the PageSettingFragment shown is a new instance, so page is looked
        // up again to read the items it now holds.
        page = fragment() as PageSettingFragment
        assertTrue(page.items.first { it.name == "Renamed" }.script.contains("Circle"))

        assertTrue(layoutMenu(R.id.actionDeleteLayout))
        // Confirming the delete removes the renamed frame, and the spinner goes back to 13
        // entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(page.items.firstOrNull { it.name == "Renamed" })
        assertEquals(13, activity.findViewById<Spinner>(R.id.spnLayout).adapter.count)
    }

    @Test
    fun rightToLeftChoiceComesBackAndMirrorsThePhotos() {
        openPageSetting()
        // Type position 7 is the right-to-left choice. Leaving the screen and reopening it through
        // fabPdf checks that this choice was kept.
        activity.findViewById<Spinner>(R.id.spnType).setSelection(7)
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        activity.findViewById<FabWithLabelView>(R.id.fabPdf).fab.performClick()
        idle()
        assertEquals(7, activity.findViewById<Spinner>(R.id.spnType).selectedItemPosition)
        PDDocument.load(savePdf()).use { doc ->
            // The only photo lies in the first column, which a right-to-left page puts on the right.
            val tokens = PDFStreamParser(doc.getPage(0)).apply { parse() }.tokens
            // The page's single cm operator places the one photo. Of its six operands, tokens[it -
            // 2] is the horizontal offset, which must lie right of the page's middle.
            val left = tokens.indices.single { (tokens[it] as? Operator)?.name == "cm" }.let { (tokens[it - 2] as COSNumber).floatValue() }
            assertTrue(left > doc.getPage(0).mediaBox.width / 2)
        }
    }

    @Test
    fun pickedBackgroundPdfShowsItsNameAndLiesUnderEveryPage() {
        // Three items at type 0 give two pages, so this type places two items per page.
        openPageSetting(itemCount = 3)
        activity.findViewById<Spinner>(R.id.spnType).setSelection(0)
        idle()
        val background = ByteArrayOutputStream()
        // PDFBox on Android must be initialised with a context before it can load the Helvetica
        // font used below.
        PDFBoxResourceLoader.init(activity)
        PDDocument().use { bg ->
            val page = PDPage().also { bg.addPage(it) }
            // A one-page background carrying the text "BACKGROUND" at (50,50), so the text
            // stripper can find it on each exported page.
            PDPageContentStream(bg, page).use { it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(50f, 50f); it.showText("BACKGROUND"); it.endText() }
            bg.save(background)
        }
        activity.findViewById<ImageButton>(R.id.btnBackground).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        val uri = Uri.parse("content://docs/bg.pdf")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(background.toByteArray()))
        // The cursor answers the display-name query, which is where the screen gets the "bg.pdf"
        // it shows.
        shadowOf(activity.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME)); setResults(arrayOf(arrayOf<Any>("bg.pdf"))) })
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        assertEquals("bg.pdf", activity.findViewById<TextView>(R.id.txtBackground).text.toString())
        // Picking a background also switches swShowBackground on.
        assertTrue(activity.findViewById<Switch>(R.id.swShowBackground).isChecked)
        // A second pick that gives no stream shows the error and keeps the copied background.
        activity.findViewById<ImageButton>(R.id.btnBackground).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(NoStreamProvider.document("gone.pdf")))
        idle()
        assertEquals("Can't copy file.", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        PDDocument.load(savePdf()).use { doc ->
            assertEquals(2, doc.numberOfPages)
            for (page in 1..2) {
                val text = PDFTextStripper().apply { startPage = page; endPage = page }.getText(doc)
                assertTrue(text, text.contains("BACKGROUND") && text.contains("note of Site: A"))
            }
        }
    }
}
