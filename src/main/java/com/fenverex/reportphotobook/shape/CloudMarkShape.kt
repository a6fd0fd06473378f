/*
 * Draws a closed outline through the points as a chain of circular arcs, giving a scalloped cloud
 * edge, and can be serialized. drawHandles walks each edge, including the closing one from the
 * last point back to the first. It cuts each edge into chords of getArcStep length and hands every
 * chord to drawArcSegment. getBounds pads the point box by the arc bulge so the arcs fit inside
 * it. Moving and scaling change only the points, so the arc size stays fixed and longer edges
 * simply get more arcs.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import app.project.DrawPointListSerializer
import app.shape.edit.Shape
import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

@Serializable
@SerialName("CloudMark")
data class CloudMarkShape(
    @SerialName("pts")
    @Serializable(with = DrawPointListSerializer::class)
    var pts:ArrayList<DrawPoint> = arrayListOf(),

    @SerialName("arc_length")
    var arc_length: Float = 10f, // 원호 길이

    @SerialName("arc_angle")
    var arc_angle: Float = 120f, // 원호 각도 (도)

    @SerialName("line_color")
    var line_color: Int = Color.BLACK,

    @SerialName("line_width")
    var line_width:Float = 0.1f,
): Shape() {

    /**
     *  make shape copy
     */
    override fun copy(): Shape {
        // Each point goes through its own copy() instead of the new shape sharing the old list.
        return CloudMarkShape(ArrayList(pts.map { it.copy() }), arc_length, arc_angle, line_color, line_width)
    }

    /**
     * draw this Shape
     */
    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {

        paint.pathEffect = null
        paint.color = line_color
        // All stroking happens in drawHandles, and the colour set just above is the only paint
        // setting it does not make itself.
        drawHandles(canvas, paint, drawer)
    }

    /**
     * draw the cloud arcs along the closed outline
     */
    override fun drawHandles(canvas: Canvas, paint: Paint,
        drawer: ShapeDrawerBase
    ) {

        // save/restore covers only canvas state, so the style, width, join and cap set below stay
        // on the caller's Paint.
        canvas.save()

        paint.pathEffect = null

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = this.line_width
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND

        val s = pts.size
        if(s >= 2){
            val step = getArcStep()

            // i runs up to s so that i % s wraps to 0, which adds the closing edge from the last
            // point back to the first.
            for (i in 1..s) {
                val p2 = pts[i % s]
                val p1 = pts[i-1]

                var length = (p2 - p1).length()

                val dir = DrawPoint((p2 - p1).x / (p2 - p1).length(), (p2 - p1).y / (p2 - p1).length())

                // Coincident points give a zero-length edge, and such an edge is skipped before
                // any arc is drawn.
                if (abs(length - 0f) < 0.0001f) continue


                var np = pts[i-1]
                // Whole chords are laid end to end. For example, an edge of 20 with a step of 8.27
                // draws two full arcs and leaves 3.46.
                while (length > step) {
                    drawArcSegment(canvas, paint, np, step, dir)
                    np += (dir * step)
                    length -= step
                }

                if (abs(length - 0f) < 0.0001f) continue


                // The leftover piece gets a smaller arc with the same angle, so the chain ends at
                // p2. Because the loop tests >, a remainder exactly equal to step is drawn here as
                // a full arc.
                drawArcSegment(canvas, paint, np, length, dir)

            }
        }

        canvas.restore()
    }

    /**
     * Get Bounds
     */
    override fun getBounds(): RectF {
        val rect:RectF
        if (pts.size > 0) {
            rect = RectF(pts[0].x, pts[0].y, pts[0].x, pts[0].y)

            for (i in 1 until pts.size) {
                val p = pts[i]
                rect.union(p.x, p.y)
            }

            val angleInRadians = arc_angle * 0.017453292f
            // Pads the box by the arc bulge, radius * (1 - cos(half angle)), where radius is
            // arc_length divided by the angle in radians. At the defaults this is about 4.77 * 0.5
            // ≈ 2.39.
            val inset = (1f - cos(angleInRadians/2f)) * (arc_length / angleInRadians)

            rect.sort()
            rect.inset(-inset, -inset)
            return rect
        }
        return RectF(0f, 0f, 0f, 0f)
    }

    override fun isValid(): Boolean {
        // Matches the two-point minimum that drawHandles needs before it draws anything.
        return pts.size >= 2
    }

    /**
     * scale!
     */
    override fun scaleFrom(anchor: PointF, sx: Float, sy: Float) {
        // Each point moves relative to anchor. For example, anchor (0,0) with sx and sy of 2 maps
        // (3,4) to (6,8).
        for (i in 0 until pts.size) {
            pts[i].x = (pts[i].x - anchor.x) * sx + anchor.x
            pts[i].y = (pts[i].y - anchor.y) * sy + anchor.y
        }
    }

    /*
    직선 위의 한 구간(p0부터 u 방향으로 step 길이)에 원호 1개를 그리는 함수
    */
    fun drawArcSegment(canvas: Canvas, paint: Paint, p0: DrawPoint, step: Float, u: DrawPoint) {
        // 1. 중심점 계산

        // radians 변수 별도 계산
        val radians = arc_angle * 0.017453292f

        // Both values come from the right triangle over half the chord, and roundness is the
        // distance from the chord midpoint to the centre. For a full step, radius equals
        // arc_length divided by the angle.
        val radius = (step / 2f) / sin(radians / 2f)
        val roundness = step / 2f / tan(radians / 2f)

        // The centre is the chord midpoint pushed along (-u.y, u.x), a quarter turn of the
        // direction, so every arc bulges to the same side of the walk.
        val centerX = p0.x + (step / 2f * u.x - roundness * u.y) // 방향에 따라 좌우 변경 기법
        val centerY = p0.y + (step / 2f * u.y + roundness * u.x)

        // 2. 그리기
        val r = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

        // 시작 각도 atan2의 출력이 라디안이므로 도(°)로 변환, 시계 방향 패턴을 위해 sweep 각도를 양수로 사용
        val startAngle = Math.atan2((p0.y - centerY).toDouble(), (p0.x - centerX).toDouble()).toFloat() * 180 / Math.PI.toFloat()
        // On the y-down canvas a positive sweep runs clockwise. The angle at the centre between p0
        // and the chord end is arc_angle, so the arc stops at the chord end.
        val sweepAngle = arc_angle

        canvas.drawArc(r, startAngle, sweepAngle, false, paint)
    }

    fun getArcStep(): Float{
        val radians = arc_angle * 0.017453292f
        // Gives the chord of an arc whose length is arc_length, computed as 2 * radius * sin(half
        // angle). The defaults of 10 and 120 give about 8.27.
        return 2 * (arc_length / radians) * sin(radians / 2f)
    }

    /**
     * move
     */
    override fun moveBy(dx: Float, dy: Float) {
        for (i in 0 until pts.size) {
            pts[i].x += dx
            pts[i].y += dy
        }
    }

    /**
     * set line color
     */
    override fun applyLineColor(color: Int) {
        line_color = color
    }

    /**
     * set line width
     */
    override fun applyLineWidth(width: Float) {
        line_width = width
    }
}
