/*
 * Exports a project as an Excel workbook built from a template with Apache POI. writeWorkbook
 * loads the items and primes the shared PlaceholderSpecs state. For each sheet it then grows the
 * item row into one row per item and rewrites every string cell. addPicture renders one item into
 * a JPEG and anchors it on a cell. The template file is only read; the filled workbook goes only
 * to the given stream.
 */
package app.excel.create

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.project.BitmapShapeDrawer
import app.project.PlaceholderSpecs
import app.project.ProjectData
import app.project.loadBitmap
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.CellCopyPolicy
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFClientAnchor
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

/**
 * The backslash stops Kotlin from treating the dollar as a string template, so the marker is the
 * literal text $(ItemImage).
 */
private const val ITEM_IMAGE = "\$(ItemImage)"
private const val ITEM_NOTE = "\$(ItemNote)"

/**
 * Fills a copy of the template: in each sheet the first row holding $(ItemImage) or $(ItemNote) is
 * repeated once per item (the rows below move down); $(ItemImage) becomes the item's photo, drawn
 * with its shapes and trimming at width x height and stretched over that cell, $(ItemNote) its note.
 * Every other placeholder in any string cell is expanded by PlaceholderSpecs.
 */
class ExcelExporter(
    private val context: Context,
    private val project: ProjectData,
    private val templateFile: File,
    private val width: Int,
    private val height: Int
) {
    fun writeWorkbook(stream: OutputStream) {
        val items = project.loadItems()
        // PlaceholderSpecs is global state that expand reads. The whole workbook counts as page 1
        // of 1, and nothing here resets these values after the export.
        PlaceholderSpecs.enabled = true
        PlaceholderSpecs.projectName = project.projectName
        PlaceholderSpecs.pageNumber = 1
        PlaceholderSpecs.totalPageNumber = 1
        PlaceholderSpecs.itemNumber = 0
        PlaceholderSpecs.instance.setToday(context)
        PlaceholderSpecs.instance.setCreateDate(context, project.createDate)

        XSSFWorkbook(templateFile.inputStream()).use { workbook ->
            for (sheet in workbook) {
                sheet as XSSFSheet
                val itemRow = sheet.firstOrNull { row ->
                    row.any { it.cellType == CellType.STRING && (ITEM_IMAGE in it.stringCellValue || ITEM_NOTE in it.stringCellValue) }
                }?.rowNum ?: -1
                if (itemRow >= 0) {
                    // Example: with item row 3, last row 10 and four items, rows 4 to 10 move to 7
                    // to 13, leaving rows 4 to 6 free for the copies. When the item row is the
                    // last row, nothing lies below it to move.
                    if (items.size > 1 && itemRow < sheet.lastRowNum) {
                        sheet.shiftRows(itemRow + 1, sheet.lastRowNum, items.size - 1)
                    }
                    for (i in 1 until items.size) {
                        sheet.copyRows(itemRow, itemRow, itemRow + i, CellCopyPolicy())
                    }
                    // With no items the template row is removed, but the rows below keep their
                    // numbers, so an empty row remains in its place.
                    if (items.isEmpty()) {
                        sheet.removeRow(sheet.getRow(itemRow))
                    }
                }
                for (row in sheet) {
                    // A row above the item row gives a negative index, and a row past the copies
                    // gives an index beyond the list, so neither gets an item.
                    val itemIndex = row.rowNum - itemRow
                    val item = if (itemRow >= 0 && itemIndex in items.indices) items[itemIndex] else null
                    // Example: the third item row, itemRow + 2, gets itemNumber 3; every row
                    // outside the block gets 0.
                    PlaceholderSpecs.itemNumber = if (item != null) itemIndex + 1 else 0
                    for (cell in row) {
                        if (cell.cellType != CellType.STRING) continue
                        var text = cell.stringCellValue
                        if (item != null && ITEM_IMAGE in text) {
                            addPicture(workbook, sheet, cell.rowIndex, cell.columnIndex, item)
                            text = text.replace(ITEM_IMAGE, "")
                        }
                        if (item != null) {
                            text = text.replace(ITEM_NOTE, item.note)
                        }
                        cell.setCellValue(PlaceholderSpecs.instance.expand(text))
                    }
                }
            }
            workbook.write(stream)
        }
    }

    /** Draws the item as PageRenderer.drawItem does, into a width x height bitmap, as JPEG. */
    private fun addPicture(workbook: XSSFWorkbook, sheet: XSSFSheet, row: Int, column: Int,
                           item: com.fenverex.reportphotobook.ItemData) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // JPEG has no transparency, so the white fill shows wherever the photo and shapes leave
        // the bitmap uncovered.
        canvas.drawColor(Color.WHITE)
        val photo = loadBitmap(context, project.createDate, item.imageName, width, height)
        val drawer = BitmapShapeDrawer(clipToBase = true)
        drawer.fitInto(0f, 0f, width.toFloat(), height.toFloat())
        drawer.setBitmap(photo)
        drawer.loadShapes(item.option)
        drawer.setCenterAndScale(item.trimmingCenterX, item.trimmingCenterY, item.trimmingScale)
        drawer.draw(canvas, Paint())
        // The photo may be null; when it is not, its pixels are already drawn into bitmap, so it
        // is freed here.
        photo?.recycle()

        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        bitmap.recycle()
        val pictureIndex = workbook.addPicture(jpeg.toByteArray(), Workbook.PICTURE_TYPE_JPEG)
        // Zero offsets from this cell's top left corner to the next cell's top left corner stretch
        // the picture over exactly one cell, whatever its aspect ratio.
        val anchor = XSSFClientAnchor(0, 0, 0, 0, column, row, column + 1, row + 1)
        sheet.createDrawingPatriarch().createPicture(anchor, pictureIndex)
    }
}
