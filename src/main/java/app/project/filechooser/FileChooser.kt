/*
 * Contract that FileBrowserDialog implements: the folder shown now, and a callback that receives
 * the chosen file's path.
 */
package app.project.filechooser

/**
 * A chooser that shows one folder at a time and reports the file the user picks.
 */
interface FileChooser {
    /**
     * The folder shown now, so the folder of a chosen file.
     */
    val currentPath: String

    interface OnFileSelectedListener {
        fun onFileSelected(file: String?)
    }
}
