/*
 * Lets the app's PDF preview work in Robolectric by reading the real page count and page sizes
 * from the file with PDFBox. The constructor loads the document once and keeps its sizes. openPage
 * builds a framework Page whose shadow looks those sizes up by index in this shadow. Rendering
 * draws nothing, so the bitmap keeps whatever it held.
 */
package app.pagesetting

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

/**
 * A plain stand-in for the renderer: Robolectric has no native PdfRenderer. The page count and each
 * page's size (in points, as the framework gives them) are read from the file with PDFBox's Android
 * port; rendering leaves the bitmap as it is.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * The framework object itself, handed to each Page so that ShadowPage can find this shadow
     * again.
     */
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    /**
     * Width and height of each page in document order, truncated to whole points: for example, a
     * 595.28 × 841.89 media box is stored as 595 to 842.
     */
    private val pageSizes = ArrayList<Pair<Int, Int>>()
    private var input: ParcelFileDescriptor? = null

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        // PDFBox reads the whole document here, and `use` closes it once the sizes are copied.
        PDDocument.load(FileInputStream(input.fileDescriptor)).use { document ->
            document.pages.forEach { pageSizes.add(it.mediaBox.width.toInt() to it.mediaBox.height.toInt()) }
        }
    }

    @Implementation
    fun getPageCount() = pageSizes.size

    /**
     * The reflective call passes the real renderer and the index to the Page constructor, which
     * ShadowPage.__constructor__ intercepts.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer), ClassParameter.from(Int::class.javaPrimitiveType, index))

    /** As the framework's, it closes the file descriptor it was given. */
    @Implementation
    fun close() = input!!.close()

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        private var size = 0 to 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {
            // An index outside the document throws IndexOutOfBoundsException from the list.
            size = Shadow.extract<ShadowPdfRenderer>(renderer).pageSizes[index]
        }

        @Implementation
        fun getWidth() = size.first

        @Implementation
        fun getHeight() = size.second

        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) = Unit

        @Implementation
        fun close() = Unit
    }
}
