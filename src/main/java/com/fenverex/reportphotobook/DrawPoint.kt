/*
 * A mutable, serializable 2D point that doubles as a vector. Some methods return new points (plus,
 * minus, times, rotate around the origin), while others change this point in place (set, rotate
 * around a pivot, scaleFrom).
 */
package com.fenverex.reportphotobook

import android.graphics.PointF
import kotlinx.serialization.Serializable
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

@Serializable
data class DrawPoint(var x: Float = 0f, var y: Float = 0f) {
    constructor(p: PointF) : this(p.x, p.y)

    fun length(): Float = hypot(x, y)

    operator fun plus(other: DrawPoint): DrawPoint = DrawPoint(x + other.x, y + other.y)

    operator fun minus(other: DrawPoint): DrawPoint = DrawPoint(x - other.x, y - other.y)

    fun toPointF(): PointF = PointF(x, y)

    fun set(p: PointF) {
        x = p.x
        y = p.y
    }

    // 회전하는 라디안값 "angle" 얻음
    fun angle(): Float = atan2(y, x)

    // 회전
    fun rotate(p: DrawPoint, angle: Float) {
        val cos = cos(angle)
        val sin = sin(angle)
        val tx = x - p.x
        val ty = y - p.y

        // This is a rotation of the offset from p, then shifted back by p; rotating (2,1) around
        // (1,1) by π/2 gives (1,2).
        x = tx * cos - ty * sin + p.x
        y = tx * sin + ty * cos + p.y
    }

    fun rotate(angle: Float): DrawPoint {
        val cos = cos(angle)
        val sin = sin(angle)

        // Rotates around the origin and returns a new point, leaving this one unchanged.
        return DrawPoint(x = x * cos - y * sin, y = x * sin + y * cos)
    }

    // 1이면 this의 값은 그대로 유지됨.
    // 0이면 this의 값은 p0의 값이 됨.
    fun scaleFrom(p0: DrawPoint, sx: Float, sy: Float) {
        // Each axis scales its distance from p0 separately; x=5, p0.x=1 and sx=0.5 give 3.
        x = (x - p0.x) * sx + p0.x
        y = (y - p0.y) * sy + p0.y
    }

    operator fun times(factor: Float): DrawPoint {
        return DrawPoint(x * factor, y * factor)
    }
}
