/*
 * On click, opens a note dialog prefilled with the current txtComment text, and the callback
 * writes the dialog's result back into that same view.
 */
package app.project

import android.view.View
import android.widget.TextView
import com.fenverex.reportphotobook.R

class CommentEditListener(private val fragment: ItemEditFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val tools = PlaceholderSpecs.instance
        val context = fragment.requireContext()
        val txt = fragment.requireView().findViewById<TextView>(R.id.txtComment)

        tools.showNoteDialog(context, txt.text.toString(), {
            // The view is looked up again through requireView when the callback runs, which throws
            // if the fragment has no view at that time.
            val txt = fragment.requireView().findViewById<TextView>(R.id.txtComment)
            txt.text = it
        })
    }
}
