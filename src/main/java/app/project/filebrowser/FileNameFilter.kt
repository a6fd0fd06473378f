/*
 * Filter for FileBrowserDialog that keeps its folder navigation working.
 */
package app.project.filebrowser

import java.io.File
import java.io.FilenameFilter

/**
 * Lets folders through, so the browser can go into them, and files whose whole name matches the
 * pattern.
 */
class FileNameFilter(dialog: FileBrowserDialog, pattern: String) : FilenameFilter {
    private val regex = Regex(pattern)

    override fun accept(dir: File, name: String): Boolean {
        // matches needs the whole name: the pattern .*\.jpg accepts a.jpg but not a.jpg.bak.
        return File(dir, name).isDirectory || regex.matches(name)
    }
}
