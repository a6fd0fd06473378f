package app.project

import androidx.recyclerview.widget.GridLayoutManager

class GridSpanLookup(
    private val adapter: IconGridAdapter,
    private val manager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // Items with icon 0 span manager.spanCount columns; every other item takes one.
        return if (adapter.mItems.get(position).icon == 0) manager.spanCount else 1
    }
}
