/*
 * Holds one shared accent colour as an opaque packed colour int.
 */
package app.project

import android.graphics.Color

object ColorConstants {
    val accentColor: Int = Color.rgb(0, 68, 204)
}
