/*
 * Holds a fixed lookup from layout key to page geometry. Keys 2, 3 and 6 equal the row count times
 * the column count; keys 12, 16 and 17 do not. Those three also set the page to 297 wide by 210
 * high, instead of the ProjectPageInfo default of 210 by 297. A key outside the map returns null
 * from get.
 */
package app.project

/**
 * Every image box is 4:3, for example 132 by 99 and 72 by 54. In keys 2 and 6 the note sits 2
 * below the image bottom (18 + 99 + 2 = 119 for key 2), and in key 12 it sits 4 below (30 + 90 + 4
 * = 124). In keys 3 and 16 the note is to the right of the image: for key 16, 20 + 72 + 4 = 96.
 * Key 17 mirrors 16 by putting the note at 20 and the image at 20 + 42 + 4 = 66.
 */
object PageLayoutTable {
    // ページレイアウト情報

// ２枚レイアウト

    val PAGE_LAYOUTS: Map<Int, ProjectPageInfo> = mapOf(

        // ２段１列の場合
        2 to ProjectPageInfo(
            num_row = 2,
            num_column = 1,
            item_dy = 136f,
            item_dx = 0f,
            image_left = 40f,
            image_top = 18f,
            image_width = 132f,
            image_height = 99f,
            note_left = 40f,
            note_top = 119f,
            note_width = 132f,
            note_height = 24f,
            text_size = 4f,
            line_space = 1f

        ),

        // ３枚レイアウト ===========================================================

        // ３段１列の場合
        3 to ProjectPageInfo(
            num_row = 3,
            num_column = 1,
            item_dy = 90f,
            item_dx = 0f,
            image_left = 20f,
            image_top = 18f,
            image_width = 108f,
            image_height = 81f,
            note_left = 140f,
            note_top = 20f,
            note_width = 54f,
            note_height = 79f,
            text_size = 4f,
            line_space = 1f
        ),

        // ６枚レイアウト ===========================================================

        // ３段２列の場合
        6 to ProjectPageInfo(
            num_row = 3,
            num_column = 2,
            item_dy = 87f,
            item_dx = 94f,
            image_left = 20f,
            image_top = 18f,
            image_width = 76f,
            image_height = 57f,
            note_left = 20f,
            note_top = 77f,
            note_width = 76f,
            note_height = 24f,
            text_size = 4f,
            line_space = 1f
        ),

        // レイアウト１２ =========================================================

        // １段２列の場合。但し注釈は画像の下配置。
        12 to ProjectPageInfo(
            num_row = 1,
            num_column = 2,
            item_dy = 0f,
            item_dx = 137f,
            image_left = 20f,
            image_top = 30f,
            image_width = 120f,
            image_height = 90f,
            note_left = 20f,
            note_top = 124f,
            note_width = 120f,
            note_height = 56f,
            text_size = 4f,
            line_space = 1f,
            page_width = 297f,
            page_height = 210f
        ),

        // レイアウト１６ =========================================================

        // ３段２列の場合。但し注釈は右配置
        16 to ProjectPageInfo(
            num_row = 3,
            num_column = 2,
            item_dy = 58f,
            item_dx = 139f,
            image_left = 20f,
            image_top = 20f,
            image_width = 72f,
            image_height = 54f,
            note_left = 96f,
            note_top = 20f,
            note_width = 42f,
            note_height = 54f,
            text_size = 4f,
            line_space = 1f,
            page_width = 297f,
            page_height = 210f
        ),

        // レイアウト１７ =========================================================

        // ３段２列の場合。但し注釈は左配置
        17 to ProjectPageInfo(
            num_row = 3,
            num_column = 2,
            item_dy = 58f,
            item_dx = 139f,
            image_left = 66f,
            image_top = 20f,
            image_width = 72f,
            image_height = 54f,
            note_left = 20f,
            note_top = 20f,
            note_width = 42f,
            note_height = 54f,
            text_size = 4f,
            line_space = 1f,
            page_width = 297f,
            page_height = 210f
        )
    )
}
