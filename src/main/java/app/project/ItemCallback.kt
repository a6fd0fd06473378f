/*
 * Receives a selected TextItem. DismissingItemListener wraps one so that the dialog also closes.
 */
package app.project

interface ItemCallback {
    fun onItemSelected(item: TextItem)
}
