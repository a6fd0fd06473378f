/*
 * Keeps the adapter's selectedSet in step with a checkbox, adding its bound position when checked
 * and removing it when unchecked.
 */
package app.project

import android.widget.CompoundButton

class SelectionListener(private val adapter:LayoutAdapter, private val position:Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button:CompoundButton, isChecked: Boolean) {
        when (isChecked){
            true->adapter.selectedSet.add(position)
            false->adapter.selectedSet.remove(position)
        }
    }
}
