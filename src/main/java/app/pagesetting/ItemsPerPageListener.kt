/*
 * Spinner listener that saves the chosen option's items-per-page count and rtl flag in the
 * page_info preferences, then rebuilds the layout spinner.
 */
package app.pagesetting

import android.content.Context.MODE_PRIVATE
import android.view.View
import android.widget.AdapterView

internal class ItemsPerPageListener(private val fragment: PageSettingFragment, private val options: Array<PageSizeOption>) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val size = options[position]
        fragment.requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().apply {
            putInt("items_per_page", size.itemsPerPage)
            putBoolean("items_per_page_rtl", size.rtl)
        }.apply()

        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so this rebuild already sees the new values.
        fragment.setupLayoutSpinner()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
