/*
 * A page-sized editing surface, 210 by 297 millimetres by default. Each drawShapes pass draws an
 * optional background bitmap centred on the page, then a frame, then a grid of image and note
 * boxes taken from the current page layout, and finally the base class's shapes on top. mapPoint
 * snaps input points to a fine grid measured from origin. toJson stores the shapes and zoom as a
 * FormOptionWrapper, using the ShapeSerializers module, and loadShapes reads that same format
 * back. setLayout, mirrored, showFrame and showGrid take effect on the next draw.
 */
package com.fenverex.reportphotobook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import app.project.PageLayoutTable
import app.project.ProjectPageInfo
import app.shape.edit.Shape
import app.shape.edit.ShapeSerializers
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FormEditDrawer(
    width: Float = 210f,
    height: Float = 297f,
    var filled: Boolean = true
) : ShapeDrawerBase(width, height, false) {

    /**
     * The JSON form produced by toJson and read by loadShapes; its equals and hashCode depend on
     * both the shape list and the ReportAreaInfo.
     */
    @Serializable
    class FormOptionWrapper(
        val shapes : MutableList<Shape>,
        val reportAreaInfo : ReportAreaInfo = ReportAreaInfo()
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormOptionWrapper) return false

            return (shapes == other.shapes)
                    && (reportAreaInfo == other.reportAreaInfo)
        }

        override fun hashCode(): Int {
            var result = shapes.hashCode()
            result = 31 * result + reportAreaInfo.hashCode()
            return result
        }

        override fun toString(): String {
            return "FormOptionWrapper(shapes=$shapes, reportAreaInfo=$reportAreaInfo)"
        }
    }

    private var bitmap: Bitmap? = null;
    /**
     * Starts from PAGE_LAYOUTS entry 2, and the !! throws during construction if that entry is
     * null.
     */
    private var layout: ProjectPageInfo = PageLayoutTable.PAGE_LAYOUTS[2]!!

    fun setLayout(layout: ProjectPageInfo) {
        this.layout = layout
    }

    /**
     * The scale applied only to the layout grid, around the page centre; it is persisted as
     * ReportAreaInfo.scale.
     */
    var zoom = 1.0f;
    val origin = PointF(0f, 0f)
    /**
     * With size 10 and 10 divisions, mapPoint snaps to a step of 1 unit.
     */
    val snapSize = 10f
    val snapDivisions = 10
    override fun drawShapes(canvas: Canvas, paint: Paint) {
        bitmap?.let {
            paint.isAntiAlias = true
            // bitmap pixels at 72 dpi converted to millimetres
            val w = it.width * 25.4f / 72f
            // For example, a bitmap 595 pixels wide becomes 595 × 25.4 / 72, which is about 209.9
            // mm.
            val h = it.height * 25.4f / 72f
            // These offsets centre the image on the page, and they turn negative when the bitmap
            // is larger than the page.
            val dx = (baseWidth - w) / 2f
            val dy = (baseHeight - h) / 2f
            val srcRect = Rect(0, 0, it.width, it.height)
            val dstRect = RectF(dx, dy, dx + w, dy + h)
            canvas.drawBitmap(it, srcRect, dstRect, paint)
        }

        if (showFrame) {
            paint.style = Paint.Style.STROKE
            paint.color = Color.LTGRAY
            paint.strokeWidth = 2f
            val x0 = origin.x
            val y0 = origin.y
            canvas.drawRect(x0, y0, x0 + baseWidth, y0 + baseHeight, paint)
        }

        if (showGrid) {
            // save and restore keep the zoom on the grid only, so the frame and the shapes drawn
            // later are not scaled by it.
            canvas.save()
            canvas.scale(zoom, zoom, baseWidth * 0.5f, baseHeight * 0.5f)
            paint.style = Paint.Style.STROKE
            paint.color = Color.DKGRAY
            paint.strokeWidth = 2f
            val pageWidth = layout.pageWidth
            var xOffset = 0f
            // Draws one image box and one note box per cell, for numColumn × numRow cells, each
            // shifted by itemDx across and itemDy down.
            for (x in 0 until layout.numColumn) {
                var yOffset = 0f
                for (y in 0 until layout.numRow) {
                    val p0 = PointF(layout.imageLeft + xOffset, layout.imageTop + yOffset)
                    val p1 = PointF(
                        layout.imageLeft + xOffset + layout.imageWidth,
                        layout.imageTop + yOffset + layout.imageHeight
                    )
                    val p2 = PointF(layout.noteLeft + xOffset, layout.noteTop + yOffset)
                    val p3 = PointF(
                        layout.noteLeft + xOffset + layout.noteWidth,
                        layout.noteTop + yOffset + layout.noteHeight
                    )
                    if (mirrored) {
                        // Reflects each x across pageWidth; with a width of 210, x = 20 becomes
                        // 190.
                        p0.x = pageWidth - p0.x
                        p1.x = pageWidth - p1.x
                        p2.x = pageWidth - p2.x
                        p3.x = pageWidth - p3.x
                    }
                    canvas.drawRect(p0.x, p0.y, p1.x, p1.y, paint)
                    canvas.drawRect(p2.x, p2.y, p3.x, p3.y, paint)
                    yOffset += layout.itemDy
                }
                xOffset += layout.itemDx
            }
            canvas.restore()
        }
        // The shapes are drawn last, so they sit above the bitmap, frame and grid.
        super.drawShapes(canvas, paint)
    }

    // snaps the point, relative to the origin, to the grid
    override fun mapPoint(pt: PointF): PointF {
        val x = pt.x - origin.x
        val y = pt.y - origin.y
        // With gridW = 1, a point at (12.46, 7.5) with origin (0, 0) snaps to (12, 8). toInt
        // truncates toward zero, so -2.3 gives -1. The result stays relative to origin.
        val gridW = snapSize / snapDivisions
        val xx = (x / gridW + 0.5).toInt() * gridW
        val yy = (y / gridW + 0.5).toInt() * gridW
        return PointF(xx, yy)
    }

    override fun getBitmap(): Bitmap? {
        return bitmap
    }

    override fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    override fun drawBackground(canvas: Canvas, paint: Paint, drawOutline: Boolean) {
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        paint.strokeWidth = 0.0f
        // When filled is false nothing is drawn here, although the paint is still reconfigured.
        if (filled) {
            canvas.drawRect(drawBounds, paint)
        }
    }

    override fun loadShapes(data: String) {
        try {
            Log.d("Shapes in", data)
            val jsonParser = Json {
                serializersModule = ShapeSerializers.serializers
            }
            val optionWrapper = jsonParser.decodeFromString<FormOptionWrapper>(data)
            // Replaces the shapes list with the decoded one instead of copying into it.
            shapes = optionWrapper.shapes
            zoom = optionWrapper.reportAreaInfo.scale
        } catch (e : Exception) {
            // On any parse failure the existing list is emptied and zoom goes back to 1, so bad
            // JSON leaves a blank form rather than an error.
            shapes.clear()
            zoom = 1f
        }
    }

    override fun toJson(): String {
        val jsonParser = Json {
            serializersModule = ShapeSerializers.serializers
        }
        // Produces exactly the structure that loadShapes decodes, so the two methods must change
        // together.
        val wrapper = FormOptionWrapper(shapes, ReportAreaInfo(zoom))
        val jwrap = jsonParser.encodeToString(wrapper)
        Log.d("Shapes out", jwrap)
        return jwrap
    }

    var mirrored = false
    var showFrame = true
    var showGrid = true
}
