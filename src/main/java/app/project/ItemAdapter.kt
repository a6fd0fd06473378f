/*
 * Binds each ItemData to a row that shows its note and a 256x192 thumbnail. The item's image is
 * loaded at that size and placed using the item's trimming center and scale. The shapes stored in
 * item.option are drawn over it by a shared BitmapShapeDrawer, and a 2px black border is added.
 * Each bind also attaches four click listeners, and each one gets this adapter and the holder, so
 * a listener can look up the holder's current position and reach the adapter's listener.
 */
package app.project

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenverex.reportphotobook.ItemData
import com.fenverex.reportphotobook.R

class ItemAdapter(
    private val context: Context,
    private val frameId: Long,
    val listener: ItemViewHolder.ItemActionListener?,
    private val items: List<ItemData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val paint: Paint = Paint()

    /**
     * One renderer is reused for every row. Each bind therefore sets center and scale, bitmap,
     * rect, fit and shapes again before drawing, so no state from the previous row leaks in.
     */
    private val renderer = BitmapShapeDrawer(clipToBase = true)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: ItemViewHolder = holder as ItemViewHolder
        val item: ItemData = items.get(position)
        viewHolder.commentView.setText(item.note)
        // A new bitmap is created on every bind and left to the ImageView. Only the loaded
        // background is recycled.
        val bitmap: Bitmap = Bitmap.createBitmap(256, 192, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        val background: Bitmap? = loadBitmap(
            context,
            frameId,
            item.imageName,
            256, 192
        )
        renderer.setCenterAndScale(
            item.trimmingCenterX,
            item.trimmingCenterY,
            item.trimmingScale
        )
        // loadBitmap may return null, and the renderer then receives null.
        renderer.setBitmap(background)
        renderer.updateBitmapRect()
        renderer.fitInto(0f, 0f, 256f, 192f)
        renderer.loadShapes(item.option)
        // save and restore keep any clip or transform the renderer applies from affecting the
        // border drawn next.
        canvas.save()
        renderer.draw(canvas, paint)
        canvas.restore()
        paint.style = Paint.Style.STROKE
        paint.color = 0xFF000000.toInt()
        paint.strokeWidth = 2f
        canvas.drawRect(0f, 0f, 256f, 192f, paint)
        viewHolder.drawView.setImageBitmap(bitmap)
        // Recycled only after renderer.draw has painted it into the thumbnail, because a recycled
        // bitmap can no longer be drawn.
        if (null != background) {
            background.recycle()
        }

        viewHolder.menuButton.setOnClickListener(
            ItemMenuClickListener(
                this,
                viewHolder
            )
        )
        viewHolder.drawView.setOnClickListener(
            ItemImageClickListener(
                this,
                viewHolder
            )
        )
        viewHolder.commentView.setOnClickListener(
            ItemNoteClickListener(
                this,
                viewHolder
            )
        )
        viewHolder.rootView.setOnClickListener(
            ItemRowClickListener(
                this,
                viewHolder
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.item_view_adapter, parent, false)
        return ItemViewHolder(view)
    }
}
