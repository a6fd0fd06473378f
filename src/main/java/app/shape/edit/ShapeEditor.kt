/*
 * Defines the editor contract, which opens a dialog for a shape and reports back through the
 * callback, plus shared helpers that fill dialog widgets from shape values and read them back.
 * State passes through the widgets themselves: a swatch's tag carries its color from
 * setColorPicker through ColorSwatchCallback to getColor, and spinners hold Float items that the
 * getters cast back. Each helper that looks widgets up by id returns quietly, or yields the
 * default or null, when a widget is missing.
 */
package app.shape.edit

import android.graphics.Color
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import app.project.DrawController
import com.fenverex.reportphotobook.shape.ArrowStyle

/**
 * Shape editor.
 */
abstract class ShapeEditor {

    /**
     * Open shape editor.
     */
    abstract fun openEditor(
        controller: DrawController,
        newShape: Shape,
        callback: ((DrawController, Shape, Shape?) -> Unit)?,
        original: Shape?
    )

    companion object {
        val arrowSizes: ArrayList<Float> = arrayListOf(2f, 3f, 4f, 5f)
        // lineWidths also serves as the font size list for setFontSize.
        val lineWidths: ArrayList<Float> = arrayListOf(3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f)

        /**
         * Handle color picker.
         */
        fun setColorPicker(view: View, viewId: Int, color: Int, alpha: Boolean) {
            val img = view.findViewById<ImageView>(viewId) ?: return
            val context = view.context
            // The tag is the swatch's stored color; setting it here means getColor returns the
            // shape's color even if the picker is never opened.
            img.tag = color
            img.setColorFilter(color)
            img.setImageAlpha(Color.alpha(color))
            img.setOnClickListener(
                ColorSwatchClickListener(context, img, color, alpha)
            )
        }

        /**
         * Get a color from color picker.
         */
        fun getColor(view: View, viewId: Int, default: Int): Int {
            val img = view.findViewById<ImageView>(viewId) ?: return default
            return getColorTag(img, default)
        }

        /**
         * Get tag of a color picker item.
         */
        fun getColorTag(img: ImageView, default: Int): Int {
            return img.tag as? Int ?: default
        }

        /**
         * Handle font size spinner.
         */
        fun setFontSize(view: View, spnId: Int, fontSize: Float) {
            val spn = view.findViewById<Spinner>(spnId) ?: return
            val context = view.context
            val adap = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                lineWidths)
            adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spn.adapter = adap

            // Select corresponding style
            val index = lineWidths.indexOf(fontSize)
            // indexOf compares Floats exactly, so 3.5f is not found and the first entry, 3f, is
            // selected.
            spn.setSelection(if (index < 0) 0 else index)
        }

        /**
         * Get font size from spinner.
         */
        fun getFontSize(view: View, spnId: Int, default: Float): Float {
            val spn = view.findViewById<Spinner>(spnId) ?: return default
            return spn.selectedItem as? Float ?: default
        }

        fun setArrowStyle(view: View, chkId: Int, spnId: Int, style: ArrowStyle?, default: Float) {
            val chk = view.findViewById<CheckBox>(chkId) ?: return
            val spn = view.findViewById<Spinner>(spnId) ?: return
            val context = view.context

            // Set state of checkbox
            if (style != null) {
                chk.isChecked = true
                spn.isEnabled = true
            } else {
                chk.isChecked = false
                spn.isEnabled = false
            }

            // Enable the spinner while the checkbox is checked
            chk.setOnCheckedChangeListener(SpinnerToggleListener(spn))

            // Apply size item list
            val adap = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                arrowSizes
            )
            adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spn.adapter = adap

            // Select corresponding style
            val index = arrowSizes.indexOf(style?.size ?: default)
            spn.setSelection(if (index < 0) 0 else index)
        }

        fun getArrowStyle(view: View, chkId: Int, spnId: Int): ArrowStyle? {
            val chk = view.findViewById<CheckBox>(chkId) ?: return null
            val spn = view.findViewById<Spinner>(spnId) ?: return null

            // Null means no arrow: the box is unchecked, a widget is missing, or the spinner has
            // no Float selected.
            return if (chk.isChecked) {
                val selectedItem = spn.selectedItem
                if (selectedItem is Float) ArrowStyle(selectedItem) else null
            } else {
                null
            }
        }
    }
}
