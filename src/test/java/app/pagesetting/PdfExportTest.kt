/*
 * Tests PdfExporter directly, without the page settings screen, and checks the built-in frames
 * from PageFrameSource. export builds a three-item project and puts frame_id 3 in page_info before
 * running the exporter with layout table entry 2. The output is parsed back with PDFBox so the
 * tests can read each page's text and count its image XObjects. The frame test sets the shared
 * PlaceholderSpecs state before loading, since the placeholder expansion it checks depends on that
 * state.
 */
package app.pagesetting

import android.graphics.Bitmap
import androidx.core.content.edit
import app.project.PageFrameSource
import app.project.PageLayoutTable
import app.project.PlaceholderSpecs
import app.project.ProjectData
import app.project.saveBitmap
import com.fenverex.reportphotobook.FormEditDrawer
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.shape.TextShape
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PdfExportTest {
    /**
     * Lazy, so the activity is only built when a test first touches it.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /** Three items at two per page with frame 3 (title, page number, date), as PageSettingFragment.exportPdf runs it. */
    private fun export(): PDDocument {
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val items = (1..3).map { ItemData(note = "note $(ItemNumber) of $(ProjectName)", imageName = saveBitmap(activity, photo, 1000L, it.toLong())) }
        val project = ProjectData("Site", "", Json.encodeToString(ListSerializer(ItemData.serializer()), items), 1000L, 1000L, 0L)
        activity.getSharedPreferences("page_info", 0).edit { putLong("frame_id", 3L) }
        val out = ByteArrayOutputStream()
        // Layout entry 2 places two items per page, so three items give a page of 2 and a page of
        // 1. The !! fails at once if the table has no entry 2.
        PdfExporter(PageLayoutTable.PAGE_LAYOUTS[2]!!, false).exportWithBackground(activity, project, out)
        return PDDocument.load(out.toByteArray())
    }

    private fun text(doc: PDDocument, page: Int) = PDFTextStripper().apply { startPage = page; endPage = page }.getText(doc)

    /**
     * Counts the image XObjects in a page's resources, one per placed photo.
     */
    private fun images(page: PDPage) = page.resources.xObjectNames.count { page.resources.isImageXObject(it) }

    @Test
    fun savesOnePagePerGroupWithFrameNotesAndPhotos() {
        export().use { doc ->
            assertEquals(2, doc.numberOfPages)
            val first = text(doc, 1)
            // "1 / 2" is frame 3's page number shown against the total page count.
            assertTrue(first, first.contains("Site") && first.contains("1 / 2") && first.contains("note 1 of Site") && first.contains("note 2 of Site"))
            assertTrue(text(doc, 2).contains("note 3 of Site"))
            assertEquals(listOf(2, 1), doc.pages.map { images(it) })
        }
    }

    @Test
    fun everyBuiltInFrameLoadsWithItsPlaceholdersExpanded() {
        // PlaceholderSpecs is global state; it is set here before loading so that text shapes come
        // back with "Site" in place of their placeholders.
        PlaceholderSpecs.enabled = true
        PlaceholderSpecs.projectName = "Site"
        val frames = PageFrameSource.loadFrames(activity).filter { it.createDate > 0 }
        // Keeping only frames with a positive createDate must leave the 12 built-in frames.
        assertEquals(12, frames.size)
        for (frame in frames) {
            val drawer = FormEditDrawer().apply { loadShapes(frame.script) }
            val texts = drawer.shapes.filterIsInstance<TextShape>().map { it.textValue }
            // The frame name serves as the failure message. Every frame needs a text shape reading
            // "Site", and no text may keep a "$(" marker.
            assertTrue(frame.name, texts.contains("Site") && texts.none { it.contains("$(") })
        }
    }
}
