/*
 * Records the pages the app draws and turns them into a real PDF when the app asks for it. Each
 * startPage call keeps the page info with a bitmap-backed canvas, and Robolectric's ShadowCanvas
 * logs the text drawn on that canvas. finishPage and close do nothing, so every page stays in the
 * list until writeTo. writeTo then builds one PDFBox page per recorded page and writes the logged
 * text as plain lines.
 */
package app.pagesetting

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/**
 * Robolectric has no native PdfDocument. This one records each page's canvas and writes a PDF of
 * the page sizes holding, line by line, the text drawn on each page (legacy graphics canvas), with
 * PDFBox's Android port, whose standard fonts need its resource loader set up first.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * Keeps the order of startPage calls, which is also the page order of the written PDF.
     */
    private val pages = ArrayList<Pair<PdfDocument.PageInfo, Canvas>>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        // Sizing the bitmap to the page gives the app's drawing code a canvas with the page's full
        // width and height.
        val canvas = Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))
        pages.add(info to canvas)
        // Page has no public constructor, so it is built by reflection around the recorded canvas.
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun close() = Unit

    @Implementation
    fun writeTo(out: OutputStream) {
        // This must run before the standard Helvetica font below is used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        PDDocument().use { doc ->
            for ((info, canvas) in pages) {
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat()))
                doc.addPage(page)
                val drawn = Shadow.extract<ShadowCanvas>(canvas)
                PDPageContentStream(doc, page).use { cs ->
                    for (i in 0 until drawn.textHistoryCount) {
                        // Only printable ASCII is kept, because showText rejects characters the
                        // standard font's encoding cannot encode.
                        val text = drawn.getDrawnTextEvent(i).text.filter { it.code in 32..126 }
                        cs.beginText()
                        cs.setFont(PDType1Font.HELVETICA, 8f)
                        // PDF y grows upward from the bottom, so text event i sits 10 points lower
                        // per line: on an 842-point page, event 0 is at 832 and event 1 at 822.
                        cs.newLineAtOffset(10f, info.pageHeight - 10f * (i + 1))
                        cs.showText(text)
                        cs.endText()
                    }
                }
            }
            doc.save(out)
        }
    }
}
