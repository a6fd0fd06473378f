/*
 * Shared colours; translucentWhite is white at alpha 127, since 255 / 2 is integer division.
 */
package app.draw.tool

import android.graphics.Color

object ShapeColors {
    val translucentWhite =
        Color.argb(255 / 2, 255, 255, 255)
}
