/*
 * Keeps the adapter's set of checked positions in step with one row's checkbox: checking adds its
 * position and unchecking removes it.
 */
package app.project

import android.widget.CompoundButton

class ProjectCheckListener(val adapter: RestoreProjectAdapter, val position: Int) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
    if (isChecked) adapter.checkedPositions.add(position)
    else adapter.checkedPositions.remove(position)
  }
}
