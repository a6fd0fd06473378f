/*
 * Opens a dialog for a FilterShape's filter size, offering a fixed list of sizes in a spinner. The
 * spinner starts at the shape's current size. When OK is pressed, the nested FilterDialogListener
 * writes the chosen size to the shape, saves it in the "filter_tool" preferences and calls
 * onApplied.
 */
package app.shape.edit

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.Spinner
import app.project.DrawController
import com.fenverex.reportphotobook.R
import com.fenverex.reportphotobook.shape.FilterShape

class FilterShapeDialog : ShapeEditor() {

    override fun openEditor(controller: DrawController, newShape: Shape, onApplied: ((DrawController, Shape, Shape?)->Unit)?, previousShape: Shape?) {
        if (newShape is FilterShape)
            showFilterDialog(controller, newShape, onApplied, previousShape)
    }

    companion object {

        /**
         * The spinner shows these Float values through toString, for example "0.75" and "1.0".
         */
        private val filterSizes = arrayListOf<Float>(0.75f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f)

        fun showFilterDialog(
            controller: DrawController,
            newShape: FilterShape,
            onApplied: ((DrawController, Shape, Shape?)->Unit)?,
            previousShape: Shape?) {
            val context = controller.context
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.view_filtershape_input, null)
            // フィルタの丸めサイズ
            val spnFilterSize = view.findViewById<Spinner>(R.id.spnFilterSize)
            val filterSize = newShape.filterSize
            val adapter = ArrayAdapter(
                    context, android.R.layout.simple_spinner_item, filterSizes)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spnFilterSize.adapter = adapter
            // indexOf needs an exact Float match; a size not in the list, such as 1.25, gives -1,
            // and the spinner then falls back to the first entry, 0.75.
            val index = filterSizes.indexOf(filterSize)
            spnFilterSize.setSelection(if (index < 0) 0 else index)

            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.name_shape_filter)
                    .setView(view)
                    .setPositiveButton("OK", FilterDialogListener(
                            newShape, spnFilterSize, context, onApplied, controller, previousShape))
                    .show()
        }

        /**
         * Holds the spinner itself rather than a value, so the selection is read at click time.
         */
        class FilterDialogListener(
            private val shape: FilterShape,
            private val spinner: Spinner,
            private val context: Context,
            private val onApplied: ((DrawController, Shape, Shape?)->Unit)?,
            private val controller: DrawController,
            private val previousShape: Shape?) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                shape.filterSize = (
                        spinner.selectedItem as? Float) ?: 1.0f
                context.getSharedPreferences("filter_tool", Context.MODE_PRIVATE)
                        .edit().putFloat("filter_size", shape.filterSize).apply()

                // onApplied receives the shape after its size has changed, together with
                // previousShape as given when the dialog opened.
                if (onApplied != null)
                    onApplied.invoke(controller, shape, previousShape)
            }
        }
    }
}
