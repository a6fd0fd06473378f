/*
 * Folder browsing dialog. listFolder fills entries from currentPath and the adapter shows them. A
 * click in show's list either moves into a folder and lists it again, or hands a file to listener.
 * filter, icons and listener are read only when used, so they can be set at any time before show.
 */
package app.project.filebrowser

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.project.filechooser.FileChooser
import java.io.File
import java.io.FilenameFilter

/**
 * Lists the folders and the files the filter lets through. A tap on ".." or a folder shows that
 * folder; a tap on a file closes the dialog and hands the file's path to the listener.
 */
class FileBrowserDialog(private val context: Context) : FileChooser {
    var startPath: String = Environment.getExternalStorageDirectory().path
    /**
     * Copied from startPath only at construction; a later change to startPath takes effect on the
     * next reload.
     */
    override var currentPath: String = startPath
    var fileIcon: Drawable? = null
    var folderIcon: Drawable? = null
    var filter: FilenameFilter? = null
    var listener: FileChooser.OnFileSelectedListener? = null

    private var dialog: AlertDialog? = null
    /**
     * The adapter is built on this same list, so refilling it and calling notifyDataSetChanged
     * updates the shown rows.
     */
    private val entries = ArrayList<File>()
    private val adapter = object : ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, entries) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            val file = entries[position]
            // Example: in /sdcard/DCIM the first entry, /sdcard, shows as "..". At the root there
            // is no parent entry, so the first row keeps its own name.
            view.text = if (position == 0 && file.path == File(currentPath).parent) ".." else file.name
            view.setCompoundDrawablesWithIntrinsicBounds(if (file.isDirectory) folderIcon else fileIcon, null, null, null)
            return view
        }
    }

    /**
     * Goes back to startPath and lists it again.
     */
    fun reload() {
        currentPath = startPath
        listFolder()
    }

    private fun listFolder() {
        val dir = File(currentPath)
        entries.clear()
        dir.parentFile?.let { entries.add(it) }
        // Folders first, then files, each by name.
        val files = dir.listFiles(filter) ?: arrayOf()
        // Example: b.txt, Docs and a.jpg list as Docs, a.jpg, b.txt, because false sorts before
        // true.
        entries.addAll(files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() })))
        adapter.notifyDataSetChanged()
        // On the first listing from show the dialog does not exist yet; it takes its title from
        // currentPath when it is built.
        dialog?.setTitle(currentPath)
    }

    fun show() {
        listFolder()
        val listView = ListView(context)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val file = entries[position]
            if (file.isDirectory) {
                currentPath = file.path
                listFolder()
            } else {
                dialog?.dismiss()
                listener?.onFileSelected(file.path)
            }
        }
        // Calling show again builds a new dialog at the current folder, not at startPath.
        dialog = AlertDialog.Builder(context)
            .setTitle(currentPath)
            .setView(listView)
            .setNegativeButton("Cancel", null)
            .show()
    }
}
