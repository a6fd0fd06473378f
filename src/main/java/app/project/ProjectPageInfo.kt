/*
 * Describes one page layout: a grid of rows and columns, each cell holding an image box and a note
 * box placed by offsets, plus text size, line spacing and page size. The defaults give three rows
 * in one column on a 210 by 297 page.
 */
package app.project

data class ProjectPageInfo(
    val num_row: Int = 3, // 行数
    val num_column: Int = 1, // 列数
    val item_dx: Float = 0f, // 列間スペース
    val item_dy: Float = 90f, // 行間スペース
    val image_left: Float = 20f, // 画像左
    val image_top: Float = 10f, // 画像上
    val image_width: Float = 112f, // 画像幅
    val image_height: Float = 84f, // 画像高さ
    val note_left: Float = 140f, // 注釈左
    val note_top: Float = 12f, // 注釈上
    val note_width: Float = 54f, // 注釈幅
    val note_height: Float = 80f, // 注釈高さ
    val text_size: Float = 4f, // 文字サイズ
    val line_space: Float = 1f, // 行間
    val page_width: Float = 210f, // ページ幅
    val page_height: Float = 297f // ページ高さ
) {
    /**
     * These camelCase getters return the snake_case constructor properties unchanged. The
     * snake_case ones stay public and alone take part in equals and copy.
     */
    val numRow get() = num_row
    val numColumn get() = num_column
    val itemDx get() = item_dx
    val itemDy get() = item_dy
    val imageLeft get() = image_left
    val imageTop get() = image_top
    val imageWidth get() = image_width
    val imageHeight get() = image_height
    val noteLeft get() = note_left
    val noteTop get() = note_top
    val noteWidth get() = note_width
    val noteHeight get() = note_height
    val textSize get() = text_size
    val lineSpacing get() = line_space
    val pageWidth get() = page_width
    val pageHeight get() = page_height
}
