/*
 * Lets a label chooser hand its choice back to the caller through a single method.
 */
package app.project

interface LabelCallback {
    /**
     * Receives the TextLabel the user picked.
     */
    fun onItemSelected (item : TextLabel)
}
