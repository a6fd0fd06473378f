/*
 * Receives the picker's chosen color and writes it onto the swatch ImageView as tint, image alpha
 * and tag; getColorTag later reads that tag.
 */
package app.shape.edit

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

class ColorSwatchCallback(
    val view: View
) : ColorPickerDialogListener {
    override fun onDialogDismissed(dialogId: Int) { }
    override fun onColorSelected(
        dialogId: Int,
        color: Int
    ) {
        if (view is ImageView) {
            view.setColorFilter(color)
            view.setImageAlpha(Color.alpha(color))
            view.tag = color
        }
    }
}
