/*
 * Exports a project's pages as a PDF in two passes. writePages draws every page with Android's
 * PdfDocument, including the frame shapes and the notes with placeholders filled in and dashed
 * ruled lines, and writeBitmapPages parses that output with PDFBox and adds each item's picture as
 * a JPEG image in the same grid slot. exportToStream links the two passes through "tmp.pdf" in the
 * app's files directory. exportWithBackground can lay a stored "bg_form.pdf" beneath the result.
 * Both passes read the same "page_info" preferences and number the slots column by column, so an
 * item lands in matching positions in both passes.
 */
package app.pagesetting

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.text.StaticLayout
import android.text.TextPaint

import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.FormEditDrawer

import app.project.PageFrameSource
import app.project.PageRenderer
import app.project.PlaceholderSpecs
import app.project.ProjectData
import app.project.ProjectPageInfo
import app.draw.tool.ToolUtils

import com.tom_roush.harmony.awt.geom.AffineTransform
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.filter.FilterFactory
import com.tom_roush.pdfbox.io.RandomAccessBuffer
import com.tom_roush.pdfbox.multipdf.Overlay
import com.tom_roush.pdfbox.pdfparser.PDFParser
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceGray
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.util.Matrix

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.HashMap

/**
 * The exporter stores only the layout and the mirroring flag, and writePages and writeBitmapPages
 * each build their own drawer and renderer from them on every call.
 */
class PdfExporter(
    val pageInfo: ProjectPageInfo,
    val mirrored: Boolean) {
    /**
     * Page width in PDF points, converted from millimetres at 72 points per 25.4 mm and rounded to
     * the nearest point: 210 mm gives 210 × 72 / 25.4 = 595.28, so 595.
     */
    val pageWidth =
        kotlin.math.round(pageInfo.pageWidth.toFloat() * 72.0f / 25.4f).toInt()
    /**
     * The height uses the same conversion, so 297 mm gives 841.89 and rounds to 842;
     * writeBitmapPages subtracts from this value to turn top-down positions into PDF's bottom-up
     * coordinates.
     */
    val pageHeight =
        kotlin.math.round(pageInfo.pageHeight.toFloat() * 72.0f / 25.4f).toInt()

    /**
     * The first pass is written to "tmp.pdf" and the file is closed through use before the second
     * pass opens it. The second pass's result goes to the caller's stream, and the temporary file
     * is then removed.
     */
    fun exportToStream(context: Context, project: ProjectData, stream: OutputStream) {
        BufferedOutputStream(FileOutputStream(context.getFileStreamPath("tmp.pdf"))).use {
            // drawItems is false, so this pass leaves the picture slots empty, and
            // writeBitmapPages fills them with raster images instead of vector drawings.
            writePages(context, project, it, false)
        }
        // The application context is handed over rather than the passed one so the library does
        // not keep an Activity alive; it is set once, before the second pass reads tmp.pdf.
        run {
            // PDFライブラリにアプリケーションコンテキストを設定する
            if (!PDFBoxResourceLoader.isReady()) {
                // exportWithBackground loads its PDFBox documents only after calling this method,
                // so it also depends on this initialisation having run.
                PDFBoxResourceLoader.init(context.applicationContext)
            }
        }
        BufferedInputStream(FileInputStream(context.getFileStreamPath("tmp.pdf"))).use {
            writeBitmapPages(context, project, stream, it)
       }
        // Deleting the file here frees the name, and exportWithBackground reuses that name for its
        // merged output right afterwards.
        context.getFileStreamPath("tmp.pdf").let {
            if (it.exists()) {
                it.delete()
            }
        }
    }

    /**
     * The background is used only when a "background_form" string is stored and
     * "background_form_enable" is true; an enabled flag without the string still counts as
     * disabled. With a background, the normal export goes to "tmp_o.pdf", is merged onto
     * "bg_form.pdf" into "tmp.pdf", and that file is copied to outputStream.
     */
    fun exportWithBackground(
        context: Context,
        project: ProjectData,
        outputStream: OutputStream
    ) {
        // アプリのプライベートストレージを使用する
        // アプリをアンインストールすると、データは削除される。
        val background_enabled =
            context.getSharedPreferences("page_info", Context.MODE_PRIVATE)
                .getString("background_form", null)?.let {
                    // This runs only when the string is non-null; for a null string the let is
                    // skipped and the elvis operator yields false.
                    context.getSharedPreferences("page_info", Context.MODE_PRIVATE)
                        .getBoolean("background_form_enable", false)
                } ?: false
        if (!background_enabled) {
            // 背景使用しない場合。
            exportToStream(context, project, outputStream)
        } else {
            // 背景更新対象がある場合
            // 背景更新なしにする
            // 一時ファイルを作成して、更新してコピーする
            context.let {
                // exportToStream uses and deletes "tmp.pdf" itself, so its result has to go to a
                // different file name here.
                BufferedOutputStream(it.getFileStreamPath("tmp_o.pdf")
                    .outputStream()).use { stream ->
                    exportToStream(context, project, stream)
                }
            }
            // These loads work because the exportToStream call above has already initialised
            // PDFBoxResourceLoader.
            val pagesDocument =
                PDDocument.load(context.getFileStreamPath("tmp_o.pdf"))
            val backgroundDocument =
                PDDocument.load(context.getFileStreamPath("bg_form.pdf"))
            val merger = Overlay()
            // BACKGROUND puts the form beneath the existing page content, so the exported pages
            // are drawn on top of it.
            merger.setOverlayPosition(Overlay.Position.BACKGROUND)
            merger.setInputPDF(pagesDocument)
            merger.setDefaultOverlayPDF(backgroundDocument)
            // The page map stays empty, so no page gets a page-specific overlay and the default
            // form applies to the pages.
            val page_assign: MutableMap<Int, String> = HashMap<Int, String>()
            // The finally block closes the overlay's documents even when writing fails.
            try {
                // overlay returns the input document with the form added; it is saved under
                // "tmp.pdf", the name that exportToStream has just freed.
                merger.overlay(page_assign).save(context.getFileStreamPath("tmp.pdf"))
            } finally {
                merger.close()
            }
            backgroundDocument.close()
            pagesDocument.close()
            context.getFileStreamPath("tmp.pdf").let {
                it.inputStream().apply {
                    // The merged file is copied into the caller's stream, and only after this copy
                    // are the two temporary files removed.
                    ToolUtils.copyStream(this, outputStream)
                }
            }
            context.getFileStreamPath("tmp.pdf").let {
                if (it.exists()) {
                    it.delete()
                }
                it
            }
            context.getFileStreamPath("tmp_o.pdf").let {
                if (it.exists()) {
                    it.delete()
                }
                it
            }
        }
    }

    /**
     * Starts and finishes one Android PdfDocument page for each renderer page, then writes all
     * pages to stream at once and closes the document, leaving the stream open. Content is drawn
     * in points on a canvas scaled by the drawer's zoom around the page centre. Items sit on a
     * numColumn × numRow grid, with columns itemDx millimetres apart. drawItems decides whether
     * each picture is drawn here as vector content.
     */
    fun writePages(
        context: Context,
        project: ProjectData,
        stream: OutputStream,
        drawItems: Boolean
    ) {
        val document = PdfDocument()
        // ページ単位でループする．
        val layoutDrawer = FormEditDrawer(pageInfo.pageWidth, pageInfo.pageHeight, false)
        layoutDrawer.showFrame = false
        layoutDrawer.showGrid = false
        layoutDrawer.setLayout(pageInfo)
        // フレーム枠を設定する
        context.getSharedPreferences("page_info", Context.MODE_PRIVATE).let { pref ->
            val frame_id = pref.getLong("frame_id", 0L)
            // frame_id defaults to 0 when unset; if no frame matches that id, no shapes are loaded
            // and the drawer keeps only what setLayout gave it.
            PageFrameSource.findFrameById(context, frame_id)?.let {
                layoutDrawer.loadShapes(it.script)
            }
        }
        // The renderer's drawer is this layoutDrawer, so renderer.drawer below refers to the same
        // object that was configured above.
        val renderer = PageRenderer(
            context, project, layoutDrawer,
            pageInfo, mirrored)
        for (pageIndex in 0 until renderer.pageCount) {
            // Each page measures pageWidth × pageHeight points, and 0 is passed as the page number
            // for every page.
            val writePageInfo = PdfDocument.PageInfo.Builder(
                pageWidth, pageHeight,
                0
            ).create()
            val page = document.startPage(writePageInfo)
            val canvas = page.canvas
            val paint = Paint()
            if (pageIndex in 0 until renderer.pageCount) {
                val page_no = pageIndex + 1
                // PlaceholderSpecs.instance is shared state. The 1-based page number, the total,
                // the project name and the dates are set here before any note is expanded, and
                // itemNumber is updated per item, so expand reads the values for the current page
                // and item.
                PlaceholderSpecs.instance.apply {
                    enabled = true
                    this.pageNumber = page_no
                    this.totalPageNumber = renderer.pageCount
                    this.projectName = renderer.project.projectName
                    setToday(renderer.context)
                    setCreateDate(renderer.context, renderer.project.createDate)
                }
                canvas.save()
                // ページ全体にフレーム枠を描画する
                val areaWidth = renderer.mmToPoints(renderer.pageInfo.pageWidth)
                val areaHeight = renderer.mmToPoints(renderer.pageInfo.pageHeight)
                // fitInto sizes the layout to the full page area, and the zoom read afterwards is
                // reused so that items line up with the drawn frame.
                renderer.drawer.fitInto(0.0f, 0.0f, areaWidth, areaHeight)
                renderer.drawer.draw(canvas, paint)
                val zoom = renderer.drawer.zoom
                // Scaling about the page centre pulls item positions toward the centre.
                // writeBitmapPages repeats this with scaleFrom around the same centre so its
                // images land in the same slots.
                canvas.scale(zoom, zoom, areaWidth * 0.5f, areaHeight * 0.5f)
                val itemDx = renderer.pageInfo.itemDx
                val itemDy = renderer.pageInfo.itemDy
                var x = 0.0f
                for (column in 0 until renderer.pageInfo.numColumn) {
                    var y = 0.0f
                    for (row in 0 until renderer.pageInfo.numRow) {
                        // Slot numbers run down each column first. With numRow = 3, column 1 row 2
                        // is slot 3 × 1 + 2 = 5. getItemAt returns the item, or null for an empty
                        // slot, together with an index that becomes the 1-based itemNumber.
                        val (item, itemIndex) = renderer.getItemAt(
                            pageIndex,
                            renderer.pageInfo.numRow * column + row
                        )
                        if (item != null) {
                            PlaceholderSpecs.instance.itemNumber = itemIndex + 1
                            canvas.save()
                            // x and y are millimetre offsets; mirrorX gets the note's left edge
                            // and width in millimetres, and the result is converted to points only
                            // afterwards.
                            canvas.translate(
                                renderer.mmToPoints(
                                    renderer.mirrorX(
                                        x + renderer.pageInfo.noteLeft,
                                        renderer.pageInfo.noteWidth
                                    )
                                ),
                                renderer.mmToPoints(y + renderer.pageInfo.noteTop)
                            )
                            canvas.save()
                            // Expansion comes after itemNumber has been set, so per-item
                            // placeholders resolve to this item.
                            val text = PlaceholderSpecs.instance.expand(item.note)
                            // 10倍の解像度で文字を描画する
                            val scale = 10.0f / renderer.drawer.zoom
                            // Text is laid out at ten times its size and shrunk by 0.1 below, and
                            // scale divides by zoom so that the canvas zoom cancels out. Example:
                            // with zoom 0.5, scale is 20, so a 10-point text size becomes 200, and
                            // after ×0.5 and ×0.1 it prints at 10 points again. The note width is
                            // only multiplied by 10, so it still follows the zoom.
                            val textAreaWidth = renderer.mmToPoints(renderer.pageInfo.noteWidth) * 10.0f
                            paint.color = Color.BLACK
                            // Rule width, dash lengths and line spacing use the same scale, so
                            // they also keep their nominal size whatever the zoom.
                            paint.strokeWidth = renderer.mmToPoints(0.1f) * scale
                            paint.style = Paint.Style.STROKE
                            paint.pathEffect = DashPathEffect(floatArrayOf(1.0f * scale, 2.0f * scale), 0.0f)
                            val textPaint = TextPaint()
                            textPaint.color = Color.BLACK
                            textPaint.textSize = renderer.mmToPoints(renderer.pageInfo.textSize) * scale
                            textPaint.style = Paint.Style.FILL
                            textPaint.strokeWidth = 0.0f
                            // 罫線を引くために空行を追加する
                            val layoutText = text + "\n".repeat(20)
                            // StaticLayout wraps at the width in ×10 units; the 20 padding
                            // newlines add empty lines so the rules continue below a short note.
                            val builder = StaticLayout.Builder.obtain(
                                layoutText, 0, layoutText.length, textPaint,
                                textAreaWidth.toInt()
                            )
                            // The spacing is an added amount with a multiplier of 1.0, so each
                            // line grows by exactly lineSpacing × scale.
                            builder.setLineSpacing(renderer.pageInfo.lineSpacing * scale, 1.0f)
                            val layout = builder.build()
                            canvas.save()
                            canvas.scale(0.1f, 0.1f)
                            for (line in 0 until layout.lineCount) {
                                // The line's bottom is its baseline plus descent, and subtracting
                                // the added spacing moves the rule up by that gap.
                                val lineBottom =
                                    (layout.getLineDescent(line) + layout.getLineBaseline(line)).toFloat()
                                val lineY = lineBottom - renderer.pageInfo.lineSpacing * scale
                                // Rules stop at the first line past the note height, which is also
                                // in ×10 units, so the padding lines cannot run on. layout.draw
                                // still draws all of the text.
                                if (lineY > renderer.mmToPoints(renderer.pageInfo.noteHeight) * 10.0f) {
                                    break
                                }
                                canvas.drawLine(0.0f, lineY, textAreaWidth, lineY, paint)
                            }
                            layout.draw(canvas)
                            // The three restores undo the 0.1 scale, the extra save and the note
                            // translation, which brings the canvas back to the zoomed page origin.
                            canvas.restore()
                            canvas.restore()
                            canvas.restore()
                            // When drawItems is false the image area stays empty here;
                            // exportToStream relies on this because its second pass fills the
                            // area.
                            if (drawItems) {
                                canvas.save()
                                canvas.translate(
                                    renderer.mmToPoints(
                                        renderer.mirrorX(
                                            x + renderer.pageInfo.imageLeft,
                                            renderer.pageInfo.imageWidth
                                        )
                                    ),
                                    renderer.mmToPoints(y + renderer.pageInfo.imageTop)
                                )
                                // The picture is drawn at the image slot's top-left, in the same
                                // zoomed coordinates that the note uses.
                                renderer.drawItem(
                                    canvas,
                                    paint, renderer.project.createDate,
                                    item
                                )
                                canvas.restore()
                            }
                            y += itemDy
                        }
                    }
                    // Each column starts itemDx millimetres to the right of the previous one.
                    x += itemDx
                }
                canvas.restore()
            }
            document.finishPage(page)
        }
        document.writeTo(stream)
        document.close()
    }

    /**
     * Parses the first-pass PDF from firstPass. For each page, it draws every present item into
     * one reusable bitmap, embeds the bitmap as a JPEG image, with a Flate-compressed soft mask
     * when the bitmap has alpha, and appends a draw command for the item's slot. It then saves the
     * document to stream. Page and slot order must match writePages, since both ask the renderer
     * by page index and column-major slot number.
     */
    fun writeBitmapPages(
        context: Context,
        project: ProjectData,
        stream: OutputStream,
        firstPass: InputStream,
    ) {
        // Its zoom is read later to scale image positions and sizes.
        val layoutDrawer = FormEditDrawer(filled = false)
        layoutDrawer.showFrame = false
        layoutDrawer.showGrid = false
        layoutDrawer.setLayout(pageInfo)
        // フレーム枠を設定する
        context.getSharedPreferences("page_info", Context.MODE_PRIVATE).let { pref ->
            val frame_id = pref.getLong("frame_id", 0L)
            PageFrameSource.findFrameById(context, frame_id)?.let {
                layoutDrawer.loadShapes(it.script)
            }
        }
        val renderer = PageRenderer(
            context, project, layoutDrawer,
            pageInfo, mirrored)

        val pref = context.getSharedPreferences("page_info", Context.MODE_PRIVATE)
        // The bitmap resolution comes from preferences and is 1024 × 768 when unset; it affects
        // only image detail, because placement uses pageInfo sizes.
        val imageWidth = pref.getInt("bmp_width", 1024)
        val imageHeight = pref.getInt("bmp_height", 768)
        val bitmap = Bitmap.createBitmap(
            imageWidth, imageHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Scales the canvas so the image slot, measured in points, fills the bitmap: a slot 256
        // points wide and a 1024-pixel bitmap give scx = 4. x and y are scaled separately, so a
        // bitmap whose aspect differs from the slot's stretches the drawing.
        val scx: Float =
            bitmap.width.toFloat() / renderer.mmToPoints(pageInfo.imageWidth)
        val scy: Float =
            bitmap.height.toFloat() / renderer.mmToPoints(pageInfo.imageHeight)
        canvas.scale(scx, scy)
        val paint = Paint()
        // The whole first pass is copied into memory in 8 KB chunks; read returns -1 only at the
        // end of the stream.
        val byteBuffer = RandomAccessBuffer()
        val buffer = ByteArray(8192)
        while (true) {
            val len = firstPass.read(buffer)
            if (len > -1) {
                byteBuffer.write(buffer, 0, len)
            } else {
                break
            }
        }
        // Writing leaves the position at the end, and the parser has to start from byte 0.
        byteBuffer.seek(0L)
        val pdfParser = PDFParser(byteBuffer, "", null, null)
        pdfParser.parse()
        val document = pdfParser.pdDocument
        document.numberOfPages.let {
            for (index in 0 until it) {
                // The content stream appends to the page's existing drawing, compresses it, and
                // resets the graphics state first, so transforms from the first pass do not affect
                // the images.
                val page = document.getPage(index)
                // コンテンツストリームを取得する
                val contentStream = PDPageContentStream(
                    document, page,
                    true, true, true
                )
                // コンテンツ描画
                var pageItemNo = 0
                for (column in 0 until pageInfo.numColumn) {
                    val colX = column * pageInfo.itemDx + pageInfo.imageLeft
                    for (row in 0 until pageInfo.numRow) {
                        // 対象のアイテムを取得する
                        val info = renderer.getItemAt(index, pageItemNo)
                        // pageItemNo counts down each column, which gives the same slot numbers as
                        // numRow × column + row in writePages.
                        pageItemNo += 1
                        info.first?.let { item_info ->
                            val rolledX = renderer.mirrorX(
                                colX,
                                pageInfo.imageWidth
                            )
                            // One bitmap serves every item, so it is cleared to white before each
                            // drawing; the canvas keeps the scx/scy scale that was set once above.
                            canvas.drawColor(Color.WHITE)
                            renderer.drawItem(
                                canvas,
                                paint, project.createDate,
                                item_info
                            )
                            val outputStream = ByteArrayOutputStream()
                            // The JPEG bytes are embedded unchanged as DCT data with 8 bits per
                            // RGB component, and JPEG stores no alpha channel.
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                75, outputStream
                            )
                            val jpegData = outputStream.toByteArray()
                            val inputStream = ByteArrayInputStream(jpegData)
                            val image = PDImageXObject(
                                document,
                                inputStream,
                                COSName.DCT_DECODE,
                                bitmap.width,
                                bitmap.height,
                                8,
                                PDDeviceRGB.INSTANCE
                            )
                            val smask =
                                if (bitmap.hasAlpha()) {
                                    val w: Int = bitmap.width
                                    val h: Int = bitmap.height
                                    val alphaOutput = ByteArrayOutputStream()
                                    // Holds one alpha byte per pixel in row-major order, which is
                                    // the layout an 8-bit DeviceGray image of the same width and
                                    // height expects.
                                    val px = IntArray(h * w)
                                    bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                                    for (pos in px.indices) {
                                        alphaOutput.write(Color.alpha(px[pos]))
                                    }
                                    val alphaBytes = alphaOutput.toByteArray()
                                    // アルファ値をFlate圧縮する
                                    val encodedStream = ByteArrayOutputStream()
                                    // The alpha bytes are Flate-encoded with empty parameters, and
                                    // the stream is declared FLATE_DECODE so readers inflate it
                                    // back.
                                    val flateFilter = FilterFactory.INSTANCE.getFilter(COSName.FLATE_DECODE)
                                    flateFilter.encode(
                                        ByteArrayInputStream(alphaBytes),
                                        encodedStream,
                                        COSDictionary(), 0
                                    )
                                    val alphaImage =
                                        PDImageXObject(
                                            document,
                                            ByteArrayInputStream(encodedStream.toByteArray()),
                                            COSName.FLATE_DECODE,
                                            bitmap.width,
                                            bitmap.height,
                                            8,
                                            PDDeviceGray.INSTANCE
                                        )
                                    alphaImage
                                } else {
                                    null
                                }
                            // ここ，アルファチャンネルをイメージマスクにするのが正しい。
                            smask?.let {
                                // The SMask sets each image pixel's opacity from the alpha byte at
                                // the same position.
                                image.cosObject.setItem(COSName.SMASK, smask)
                            }

                            // PDF places an image by its lower-left corner, so y is the slot's
                            // bottom edge in millimetres from the top: top + row × itemDy +
                            // height.
                            val rolledY =
                                pageInfo.imageTop + row * pageInfo.itemDy + pageInfo.imageHeight
                            // 線形変換マトリクスを得る．
                            // アフィン変換オブジェクトをスケーリングする．
                            val point = DrawPoint(rolledX, rolledY)
                            val cntx = pageInfo.pageWidth * 0.5f
                            val cnty = pageInfo.pageHeight * 0.5f
                            val centerPoint =
                                DrawPoint(cntx, cnty)
                            val justScale = layoutDrawer.zoom
                            // Moves the corner toward the page centre by the zoom, the same way
                            // canvas.scale works about the centre in writePages.
                            point.scaleFrom(centerPoint, justScale, justScale)
                            val l = renderer.mmToPoints(point.x)
                            // Turns top-down millimetres into bottom-up points: on an 842-point
                            // page, a corner 100 points from the top gives t = 742.
                            val t = pageHeight - renderer.mmToPoints(point.y)
                            // The image size uses the same zoom as its position.
                            val w = renderer.mmToPoints(pageInfo.imageWidth * layoutDrawer.zoom)
                            val h =
                                renderer.mmToPoints(pageInfo.imageHeight * layoutDrawer.zoom)
                            // 画像を描画する
                            // In PDF an image fills the unit square, so the matrix [w 0 0 h l t]
                            // stretches it to w by h points with its lower-left corner at (l, t).
                            val transform =
                                AffineTransform(w, 0F, 0F, h, l, t)
                            // values returns a 3 × 3 array with the translation in its third row,
                            // so affine is rebuilt from the same six numbers as transform.
                            val matrix =
                                Matrix(transform).values
                            val affine =
                                AffineTransform(
                                    matrix[0][0], matrix[0][1],
                                    matrix[1][0], matrix[1][1],
                                    matrix[2][0], matrix[2][1]
                                )
                            // drawImage saves the graphics state, writes the matrix with "cm",
                            // registers the image as an XObject, draws it with "Do" and restores
                            // the state.
                            contentStream.drawImage(image, Matrix(affine))
                            true
                        }
                    }
                }
                // コンテンツストリームを出力する．
                contentStream.close()
            } // next page
        }
        // The bitmap is released once all pages are done, and the document is saved only after
        // every page's content stream has been closed.
        bitmap.recycle()
        document.save(stream)
        document.close()
    }
}
