/*
 * Opens a preset-mode color picker dialog when a swatch is tapped, starting from the color in the
 * swatch's tag, and routes the pick back to the tapped view through ColorSwatchCallback.
 */
package app.shape.edit

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.shape.edit.ShapeEditor.Companion.getColorTag
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorShape
import com.fenverex.reportphotobook.R

class ColorSwatchClickListener(
    val context: Context,
    val imageView: ImageView,
    val color: Int,
    val allowAlpha: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Showing the dialog needs a FragmentManager, so a context that is not a FragmentActivity
        // makes the tap do nothing.
        val activity = context as? FragmentActivity
        if (activity != null) {
            val presets = ColorPickerDialog.MATERIAL_COLORS
            // The tag holds the last pick, so reopening starts there; the constructor color is
            // used only when the tag is not an Int.
            val selectedColor = getColorTag(imageView, color)
            val dialog = ColorPickerDialog()
            val args = Bundle()
            args.putInt("id", 0)
            args.putInt("dialogType", ColorPickerDialog.TYPE_PRESETS)
            args.putInt("color", selectedColor)
            args.putIntArray("presets", presets)
            args.putBoolean("alpha", allowAlpha)
            args.putBoolean("allowCustom", true)
            args.putBoolean("allowPresets", true)
            args.putInt("dialogTitle", R.string.cpv_default_title)
            args.putBoolean("showColorShades", true)
            args.putInt("colorShape", ColorShape.CIRCLE)
            args.putInt("presetsButtonText", R.string.cpv_presets)
            args.putInt("customButtonText", R.string.cpv_custom)
            args.putInt("selectedButtonText", R.string.cpv_select)
            dialog.arguments = args
            // When setColorPicker registered this listener, the clicked view is the swatch itself,
            // so the callback updates the same ImageView whose tag is read above.
            dialog.setColorPickerDialogListener(ColorSwatchCallback(view))
            dialog.show(activity.supportFragmentManager, "color-picker-dialog")
        }
    }
}
