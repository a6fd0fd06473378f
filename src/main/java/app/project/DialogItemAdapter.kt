/*
 * Shows TextLabel items in the platform select-dialog row layout, adding each label's icon to the
 * left of its text with a small gap.
 */
package app.project

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class DialogItemAdapter(val mContext: Context, items: ArrayList<TextLabel>)
    : ArrayAdapter<TextLabel>(mContext, android.R.layout.select_dialog_item, android.R.id.text1, items) {
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val view = super.getView(position, convertView, parent)

        val text = view.findViewById<TextView>(android.R.id.text1)

        // icon is a drawable resource shown at the start of the text.
        text.setCompoundDrawablesWithIntrinsicBounds(item!!.icon, 0, 0, 0)
        // Converts 5 dp to pixels, rounding half up. At density 2.0 this gives 10.5, truncated to
        // 10.
        text.compoundDrawablePadding =
            (5 * mContext.resources.displayMetrics.density + 0.5f).toInt()

        return view
    }
}
