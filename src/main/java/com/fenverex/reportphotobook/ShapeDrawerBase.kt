/*
 * Holds a list of shapes over a fixed base size and draws them into a rectangle of the view.
 * fitInto sets drawBounds, then draw fills it, maps base coordinates onto it, applies the zoom and
 * center window, and hands the canvas to each shape. toJson and loadShapes pass the list through a
 * JSON wrapper with the serializers that ShapeModuleConfigurator installs. fitInto must run before
 * draw, because an empty drawBounds scales everything to zero.
 */
package com.fenverex.reportphotobook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log

import app.shape.edit.Shape
import app.draw.tool.ShapeColors

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

open class ShapeDrawerBase(
    val baseWidth: Float,
    val baseHeight: Float,
    var clipToBase: Boolean ) {

    /**
     * Rectangle in view coordinates that shows the base area; it stays empty until fitInto sets
     * it.
     */
    var drawBounds = RectF(0f, 0f, 0f, 0f)
    var shapes: MutableList<Shape> = mutableListOf()
    val hitTestBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    val tempRect = RectF()

    val paint = Paint()
    var centerXFraction    = 0.5f
    var centerYFraction    = 0.5f
    /**
     * Fraction of the base size shown, so 0.5 shows half the width and height at twice the size.
     */
    var zoomScale          = 1f
    val translucentWhite = ShapeColors.translucentWhite
    var fillColor = Color.WHITE

    fun replaceShape(oldShape:Shape, newShape: Shape) {
        // indexOf matches by equals, so only the first equal shape is replaced, and a shape that
        // is not in the list is ignored.
        val i = shapes.indexOf(oldShape)
        if (i >= 0) shapes[i] = newShape
    }

    fun draw(canvas: Canvas,
             paint: Paint,
             drawOutline: Boolean = false) {
        canvas.save()
        drawBackground(canvas, paint, drawOutline)
        applyBoundsTransform(canvas)

        val centerX = baseWidth * centerXFraction
        val centerY = baseHeight * centerYFraction
        val halfW = baseWidth * zoomScale * 0.5F
        val halfH = baseHeight * zoomScale * 0.5F
        // Window into base space: with base 100x50, center 0.5 and zoom 0.5 it is (25, 12.5, 75,
        // 37.5).
        val srcRect = RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH)

        // The clip is set before the zoom, so it matches drawBounds whatever window is shown.
        if (clipToBase) {
            canvas.clipRect(0f, 0f, baseWidth, baseHeight)
        }

        // Apply trimming: map the trimmed rect onto [0,0,baseWidth,baseHeight]
        val sx = 1f / zoomScale
        val sy = 1f / zoomScale
        // A point x lands at (x - left) / zoom, so the window edges 25 and 75 become 0 and 100.
        canvas.scale(sx, sy)
        canvas.translate(-srcRect.left, -srcRect.top)

        drawShapes(canvas, paint)

        // Restoring first strokes the outline in view coordinates, unaffected by the base
        // transform or zoom.
        canvas.restore()

        if ( drawOutline ) {
            paint.apply {
                style       = Paint.Style.STROKE
                color       = Color.BLACK
                strokeWidth = 2f
            }
            canvas.drawRect(drawBounds, paint)
        }
    }

    open fun drawShapes(canvas: Canvas, paint: Paint) {
        canvas.save()
        shapes.forEach {
            it.draw(canvas, paint, this)
        }
        canvas.restore()
    }

    open fun toJson(): String {
        // The wrapper gives the JSON one top-level object with a shapes field, and loadShapes
        // reads the same layout.
        val encoder = Json(builderAction = ShapeModuleConfigurator)
        val out = encoder.encodeToString(OptionWrapper.serializer(),
            OptionWrapper(shapes)).also { Log.d("Shapes out", it) }
        return out
    }

    @Serializable
    data class OptionWrapper(val shapes: MutableList<Shape>)

    open fun loadShapes(data: String) {
        try {
            Log.d("Shapes in", data)
            val decoder = Json(builderAction = ShapeModuleConfigurator)
            Log.d("ShapeDrawerBase", "before decode")
            shapes = decoder.decodeFromString(OptionWrapper.serializer(), data).shapes
            Log.d("ShapeDrawerBase", "setShapes ok:" + shapes.count())
        }
        catch (ex: Exception) {
            Log.d("ShapeDrawerBase", ex.toString())
            shapes.clear()
        }
    }

    open fun drawBackground(canvas: Canvas, paint: Paint, drawOutline: Boolean) {
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        paint.strokeWidth = 0f
        canvas.drawRect(drawBounds, paint)
    }

    open fun fitInto(offsetX: Float, offsetY: Float, availW: Float, availH: Float) {
        val dispW : Float
        val dispH : Float
        // Compares aspect ratios without dividing: an area wider than the base fits to height,
        // otherwise to width. Base 100x50 in 300x300 gives 15000 < 30000, so the size is 300x150
        // with top 75, and the bounds are (0, 75, 300, 225).
        if (availW * baseHeight > availH * baseWidth) {
            dispW = baseWidth * availH / baseHeight
            dispH = availH
        } else {
            dispH = baseHeight * availW / baseWidth
            dispW = availW
        }
        val left = (availW - dispW) / 2f + offsetX
        val top = (availH - dispH) / 2f + offsetY
        drawBounds.set(left, top, left + dispW, top + dispH)
    }

    fun applyBoundsTransform(canvas: Canvas) {
        // Map base coordinates into drawBounds
        canvas.translate(drawBounds.left, drawBounds.top)
        val sx = drawBounds.width() / baseWidth
        val sy = drawBounds.height() / baseHeight
        canvas.scale(sx, sy)
    }

    fun removeShape(shape:Shape) : Int {
        // Returns the index that was removed, or -1 when the shape is not in the list.
        val i = shapes.indexOf(shape)
        if (i >= 0)
            shapes.removeAt(i)
        return i
    }

    open fun getBitmap() : Bitmap? {
        throw(NullPointerException())
    }

    open fun mapPoint(p: PointF): PointF {
        return p
    }

    open fun setBitmap(bitmap: Bitmap?) {
        throw(NullPointerException())
    }

    /**
     * Sets only the window that the next draw reads and does not trigger a redraw.
     */
    fun setCenterAndScale(centerXFraction: Float, centerYFraction: Float, scale: Float) {
        this.centerXFraction = centerXFraction
        this.centerYFraction = centerYFraction
        this.zoomScale = scale
    }
}
