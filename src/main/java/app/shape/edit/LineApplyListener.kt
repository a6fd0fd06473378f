/*
 * Writes the line dialog's start and end arrow choices onto the LineShape on OK, remembers the
 * size of each enabled arrow under line_tool, and passes the shape and its original to the
 * callback.
 */
package app.shape.edit

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.core.content.edit
import app.project.DrawController
import app.shape.edit.ShapeEditor.Companion.getArrowStyle
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.LineShape

class LineApplyListener(
    val shape: LineShape,
    val view: View,
    val context: Context,
    val callback: ((DrawController, Shape, Shape?) -> Unit)?,
    val controller: DrawController,
    val original: Shape?
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        // Get line arrows settings
        val sa = getArrowStyle(view, R.id.chkStartArrow, R.id.spnStartArrow)
        shape.startArrow = sa
        val ea = getArrowStyle(view, R.id.chkEndArrow, R.id.spnEndArrow)
        shape.endArrow = ea

        // Save arrow style
        if (sa != null) {
            context.getSharedPreferences("line_tool", Context.MODE_PRIVATE).edit {
                putFloat("start_arrow", sa.size)
            }
        }
        if (ea != null) {
            context.getSharedPreferences("line_tool", Context.MODE_PRIVATE).edit {
                putFloat("end_arrow", ea.size)
            }
        }

        // Invoke callback
        if (callback != null) {
            // The callback is optional; without it the shape is still changed in place.
            callback.invoke(controller, shape, original)
        }
    }
}
