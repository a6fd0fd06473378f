/*
 * Fixed outlines in unit coordinates, with x and y from 0 to 1. The small octagon cuts its corners
 * at 0.125 of the side and the large one at 0.25. Both squares visit the corners in the same
 * rotational order; squareReversed only starts from (1,0) instead of (0,0).
 */
package app.shape.edit

import com.fenverex.reportphotobook.DrawPoint

/**
 * Pre-generated point lists for certain shapes.
 */
object ShapePoints {
    val octagonSmall = arrayOf(
        DrawPoint(0.125f, 0.0f), DrawPoint(0.875f, 0.0f),
        DrawPoint(1.0f, 0.125f), DrawPoint(1.0f, 0.875f),
        DrawPoint(0.875f, 1.0f), DrawPoint(0.125f, 1.0f),
        DrawPoint(0.0f, 0.875f), DrawPoint(0.0f, 0.125f))

    val octagonLarge = arrayOf(
        DrawPoint(0.25f, 0.0f), DrawPoint(0.75f, 0.0f),
        DrawPoint(1.0f, 0.25f), DrawPoint(1.0f, 0.75f),
        DrawPoint(0.75f, 1.0f), DrawPoint(0.25f, 1.0f),
        DrawPoint(0.0f, 0.75f), DrawPoint(0.0f, 0.25f))

    val squareReversed = arrayOf(
        DrawPoint(1.0f, 0.0f), DrawPoint(1.0f, 1.0f),
        DrawPoint(0.0f, 1.0f), DrawPoint(0.0f, 0.0f))

    val square = arrayOf(DrawPoint(0.0f, 0.0f), DrawPoint(1.0f, 0.0f),
        DrawPoint(1.0f, 1.0f), DrawPoint(0.0f, 1.0f))
}
