package app.project

interface ItemCallback2 {
    /**
     * Receives the TextLabel the user picked.
     */
    fun onItemSelected (item : TextLabel)
}
