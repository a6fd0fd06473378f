/*
 * Adds multi-selection to a RecyclerView adapter by tracking selected positions and rebinding only
 * the rows whose selection changed.
 */
package app.project

import android.util.SparseBooleanArray
import androidx.recyclerview.widget.RecyclerView

abstract class SelectableAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Only selected positions are stored, each mapped to true; deselecting deletes the key, so
     * size() equals the selection count.
     */
    val selectedPositions = SparseBooleanArray()

    fun toggleSelection(position: Int) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position)
        } else {
            selectedPositions.put(position, true)
        }
        notifyItemChanged(position)
    }

    fun clearSelectionAndNotify() {
        // Snapshot the keys before clearing, or there would be no positions left to rebind.
        val oldPositions = getSelectedPositions()
        selectedPositions.clear()
        for (pos in oldPositions) {
            notifyItemChanged(pos)
        }
    }

    fun getSelectedPositions(): List<Int> {
        val positions = mutableListOf<Int>()
        for (i in 0 until selectedPositions.size()) {
            positions.add(selectedPositions.keyAt(i))
        }
        return positions
    }

}
