/*
 * Lays a project's items onto pages of grid cells and draws each item's photo. The items are
 * decoded once, at construction, from the project's script. pageCount and getItemAt use the
 * row-by-column cell count of pageInfo to map a page and slot to an item index. drawItem loads a
 * size-capped bitmap, then hands it to a BitmapShapeDrawer along with the item's shapes and
 * trimming, and draws it at the page origin.
 */
package app.project

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.fenverex.reportphotobook.FormEditDrawer
import com.fenverex.reportphotobook.ItemData

class PageRenderer (
    mContext : Context,
mProject: ProjectData,
mLayoutDrawer: FormEditDrawer,
pageInfo: ProjectPageInfo,
mirrored: Boolean)

{
    private val items = mProject.loadItems();
    val context = mContext;
    val drawer = mLayoutDrawer;
    val project = mProject;
    val pageInfo = pageInfo;
    private val mirrored = mirrored;

    val pageCount : Int get() {
        val iPerPage = pageInfo.numColumn * pageInfo.numRow;
        // Ceiling division, so a partly filled last page still counts: 7 items on a 2x2 grid gives
        // (7 + 3) / 4 = 2 pages.
        return (items.size + iPerPage - 1) / iPerPage
    }

    fun getItemAt (page: Int, index: Int) : Pair<ItemData?, Int> {
        val subItemIndex = page * pageInfo.numColumn * pageInfo.numRow + index;
        if (subItemIndex < items.size) {
            return Pair<ItemData?, Int>(items[subItemIndex], subItemIndex);
        }
        // A slot past the last item returns a null item paired with index 0.
        return Pair<ItemData?, Int>(null, 0);
    }

    fun drawItem(canvas: Canvas, paint : Paint, projectId : Long, item: ItemData) {

        canvas.save()
        // The largest bitmap size comes from the "page_info" preferences and defaults to 1024 by
        // 768 when unset.
        val preference = context.getSharedPreferences("page_info", Context.MODE_PRIVATE)
        val maxWidth = preference.getInt("bmp_width", 1024)
        val maxHeight = preference.getInt("bmp_height", 768)

        var photo = loadBitmap(context, projectId, item.imageName, maxWidth, maxHeight)

        val drawer = BitmapShapeDrawer(clipToBase = true);
        drawer.fitInto(mmToPoints(0.0F), mmToPoints(0.0F),
            mmToPoints(pageInfo.imageWidth), mmToPoints(pageInfo.imageHeight));

        drawer.setBitmap(photo);
        drawer.updateBitmapRect();
        drawer.loadShapes(item.option);
        drawer.setCenterAndScale(item.trimmingCenterX, item.trimmingCenterY, item.trimmingScale);
        drawer.draw(canvas, paint);

        // The bitmap is drawn once and then recycled to free its memory.
        if (photo != null) {
            photo.recycle()
        }
        canvas.restore()
    }

    /**
     * When mirrored, the box's far edge is measured from pageWidth. Here x=10, w=20, pageWidth=100
     * gives 70.
     */
    fun mirrorX(x: Float, w: Float) : Float {
        var result = x;
        if (mirrored) {
            result = pageInfo.pageWidth - (x + w);
        }
        return result;
    }

    fun mmToPoints(mm: Float): Float {
        // 72 points per inch over 25.4 mm per inch, so 25.4 mm gives 72 points.
        return mm * 72 / 25.4f;
    }
}
