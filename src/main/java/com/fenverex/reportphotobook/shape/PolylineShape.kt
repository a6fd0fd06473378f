/*
 * Models an open polyline through the points in pts as an editable, serializable shape. moveBy and
 * scaleFrom change every point in place. draw sets the colour and delegates to drawHandles, which
 * strokes one segment per consecutive pair of points.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.project.DrawPointListSerializer
import app.shape.edit.Shape
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.ArrayList

@Serializable
@SerialName("Polyline") data class PolylineShape(
    @Serializable(with = DrawPointListSerializer::class)
    var pts: ArrayList<DrawPoint> = ArrayList(),
    var line_color: Int = 0xFF000000.toInt(),
    var line_width: Float = 0.1f,
) : Shape() {

    /**
     * Builds a new list from each point's copy(), so adding or removing points on the copy leaves
     * this shape's list alone.
     */
    override fun copy() = PolylineShape(ArrayList(pts.map { it.copy() }), line_color, line_width)


    override fun getBounds(): RectF {
        // An empty list yields an all-zero rectangle; a single point yields a zero-size rectangle
        // at that point.
        if (pts.size<=0) return RectF(0f,0f,0f,0f)
        val rect = RectF(pts[0].x, pts[0].y, pts[0].x, pts[0].y)
        for (i in 1..< pts.size ) {
            rect.union(pts[i].x, pts[i].y)
        }
        return rect.apply { sort() }
    }

    /**
     * With fewer than two points there is no segment to draw.
     */
    override fun isValid() = pts.size >= 2

    override fun moveBy(dx: Float, dy: Float) {
        for (i in 0..< pts.size ) {
            pts[i].x += dx
            pts[i].y += dy
        }
    }


    override fun scaleFrom(pivot: PointF, scaleX: Float, scaleY: Float) {
        for (i in 0..< pts.size ) {
            pts[i].x = pivot.x + (pts[i].x - pivot.x) * scaleX
            pts[i].y = pivot.y + (pts[i].y - pivot.y) * scaleY
        }
    }

    override fun applyLineWidth(width: Float) {
        line_width = width
    }

    override fun applyLineColor(color: Int) {
        line_color = color
    }


    override fun draw(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        paint.pathEffect = null
        paint.color = line_color
        drawHandles(canvas, paint, drawer)
    }

    override fun drawHandles(
        canvas: Canvas,
        paint: Paint,
        drawer: ShapeDrawerBase,
    ) {
        // save and restore cover only canvas state such as transforms; the paint settings below
        // stay changed after the call.
        canvas.save()
        paint.pathEffect = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = line_width
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        if (pts.size >= 2) {
            // Three points give two segments: pts[0] to pts[1], then pts[1] to pts[2].
            for (i in 1..< pts.size )
                canvas.drawLine(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, paint)
        }
        canvas.restore()
    }



}
