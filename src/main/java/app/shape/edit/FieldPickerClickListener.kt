/*
 * Click handler that opens PlaceholderSpecs' field picker for the text field inside view, the view
 * given when the listener is built, which must contain R.id.editText.
 */
package app.shape.edit

import android.content.Context
import android.view.View
import android.widget.EditText
import app.project.PlaceholderSpecs
import com.fenverex.reportphotobook.R

class FieldPickerClickListener(
    val context: Context,
    val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This targets the dialog's own text field rather than the clicked view, so the picked
        // field lands in the text being edited.
        PlaceholderSpecs.instance.showFieldPicker(context, view.findViewById<EditText>(R.id.editText))
    }
}
