/*
 * Undo step that puts the drawer's former photo back; when before is null, the drawer is left with
 * no photo.
 */
package app.project

import android.graphics.Bitmap
import com.fenverex.reportphotobook.ShapeEditView

class BitmapSwapCommand(private val before: Bitmap?, private val after: Bitmap?) : ShapeCommand {
    override fun apply(view: ShapeEditView): ShapeCommand {
        val drawer = view.drawer
        drawer.setBitmap(before)
        // Returns a command with the bitmaps swapped, so applying it restores the other bitmap.
        return BitmapSwapCommand(after, before)
    }
}
