/*
 * Exports the current project as an .xlsx workbook built from a template kept at the fixed path
 * filesDir/excel_template.xlsx, either to a document the user picks or to a temporary external
 * file that is then shared. The template can be replaced from a picked document, reset from the
 * bundled asset, or copied out; its display name and the chosen image size are kept in the "excel"
 * SharedPreferences. Each document pick starts an activity with a request code from the companion,
 * and onActivityResult branches on that code. Every export goes through saveWorkbookTo, which
 * hands an ExcelExporter job to FileController and then runs a follow-up action wrapped in
 * ActionCallback.
 */
package app.excel.create

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import app.pagesetting.ActionCallback
import app.project.FileController
import app.project.ProjectData
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import app.report.ads.UriNameResolver
import com.fenverex.reportphotobook.BuildConfig
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import java.io.BufferedOutputStream
import java.io.File

/**
 * Bundle key that onCreate reads the parcelable project from.
 */
private const val ARG_PROJECT = "project"
/**
 * Preference keys for the image size passed to ExcelExporter; every read falls back to 1024x768.
 */
private const val SETTING_BMP_WIDTH = "bmp_width"
private const val SETTING_BMP_HEIGHT = "bmp_height"

/**
 * A simple [Fragment] subclass.
 */
class ExcelCreateFragment : Fragment(R.layout.fragment_excel_create) {

    /**
     * Null until onCreate finds it in the arguments. Export and ShareWorkbookAction dereference it
     * with !!, so exporting needs it set.
     */
    internal var project: ProjectData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            project = it.getParcelable(ARG_PROJECT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //テンプレート読み込み
        val pref = requireContext().getSharedPreferences("excel", Context.MODE_PRIVATE)
        val templateName = pref.getString("template_name", null) ?: "sample_template.xlsx"
        val templateFile = File(requireContext().filesDir, "excel_template.xlsx")
        // copySampleTemplate writes both the file and the name preference, but templateName was
        // read above and already falls back to the sample name, so the label still matches.
        if (!templateFile.exists()) {
            //テンプレートが存在しない場合コピーする。
            Log.d(ExcelCreateFragment::class.java.simpleName,
                "onViewCreated:excel template is not exist. set new.")
            copySampleTemplate()
        }
        val txtTemplateName = view.findViewById<TextView>(R.id.txtTemplateName)
        txtTemplateName.text = templateName

        //エクセルテンプレートのメニュー
        val btnMenu = view.findViewById<ImageButton>(R.id.btnMenu)
        btnMenu.setOnClickListener {
            // The inner it shadows the clicked view, so inside the menu listener it refers to the
            // menu item.
            val popup = PopupMenu(context, it)
            popup.inflate(R.menu.menu_create_excel)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.load_template -> {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                        }
                        //フラグメントでActivityResultを受け取る場合、呼び出し側のfragmentから呼び出す。
                        startActivityForResult(intent, REQUEST_LOAD_TEMPLATE)
                    }
                    R.id.sampleTemplate -> {
                        copySampleTemplate()
                        //再描画。
                        val txtTemplateName = view.findViewById<TextView>(R.id.txtTemplateName)
                        // This is the same name that copySampleTemplate stores in the preferences.
                        txtTemplateName.text = "sample_template.xlsx"
                    }
                    R.id.saveTemplate -> {
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            // Suggests the stored template name as the default title of the
                            // created document.
                            putExtra(Intent.EXTRA_TITLE, templateName)
                        }
                        //フラグメントでActivityResultを受け取る場合、呼び出し側のfragmentから呼び出す。
                        startActivityForResult(intent, REQUEST_SAVE_TEMPLATE)
                    }
                }
                // Returning true marks every item as handled, including ids that no branch
                // matches.
                true
            }
            popup.show()
        }

        val btnCreate = view.findViewById<Button>(R.id.btnCreate)
        btnCreate.setOnClickListener {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                // Suggests a title derived from the project name, e.g. "Site A" becomes "Site
                // A.xlsx".
                putExtra(Intent.EXTRA_TITLE, defaultFileName())
            }
            //フラグメントでActivityResultを受け取る場合、呼び出し側のfragmentから呼び出す。
            startActivityForResult(intent, REQUEST_CREATE_EXCEL)
        }

        val btnShare = view.findViewById<Button>(R.id.btnShare)
        btnShare.setOnClickListener {
            //一時ファイルとして書き込み、その後共有
            val dir = requireActivity().getExternalFilesDir(null)
            if (dir == null) {
                Toast.makeText(requireActivity(), "can't get the external directory", Toast.LENGTH_LONG).show()
            } else {
                // The REQUEST_SHARE_EXCEL branch rebuilds this same path through defaultFileName
                // to delete the file.
                val file = File(dir, defaultFileName())
                // Below API 24 a plain file Uri is used. From API 24 on, a content Uri comes from
                // FileProvider, whose authority must match the provider declared in the manifest.
                val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //Android7より前。
                    Uri.fromFile(file)
                } else {
                    //Android7以降。FileProviderが必要。
                    FileProvider.getUriForFile(requireActivity(), BuildConfig.APPLICATION_ID + ".provider", file)
                }
                // The workbook is written to the temporary file first, and ShareWorkbookAction
                // then sends the same Uri.
                saveWorkbookTo(uri, ShareWorkbookAction(this, uri))
            }
        }

        // Pair equality picks the button: a stored 640x480 checks Low and 1600x1200 checks High.
        // Any other pair, including the 1024x768 default, checks Default.
        val sizeItem = pref.run { Pair(getInt(SETTING_BMP_WIDTH, 1024), getInt(SETTING_BMP_HEIGHT, 768)) }
        when (sizeItem) {
            Pair(640, 480) -> {
                requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeLow)
            }
            Pair(1600, 1200) -> {
                requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeHigh)
            }
            else -> {
                requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeDefault)
            }
        }
        // The listener is attached after the initial check, so restoring the saved selection does
        // not write the preferences again.
        requireView().findViewById<RadioGroup>(R.id.rgImageSize).setOnCheckedChangeListener{ group, i ->
            val sizeItem = when (requireView().findViewById<RadioGroup>(R.id.rgImageSize).checkedRadioButtonId) {
                R.id.rbImageSizeLow -> Pair(640, 480)
                R.id.rbImageSizeHigh -> Pair(1600, 1200)
                else -> Pair(1024, 768)
            }
            //値を保存
            requireContext().getSharedPreferences("excel", Context.MODE_PRIVATE).edit {
                putInt(SETTING_BMP_WIDTH, sizeItem.first)
                putInt(SETTING_BMP_HEIGHT, sizeItem.second)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //OnCancelはResultCode = RuserCancelantとなっているが特になにもしない。
        when (requestCode) {
            REQUEST_CREATE_EXCEL -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // A result with no Uri is ignored.
                    val uri = data.data ?: return
                    // The lambda becomes the after-action, so the toast is shown once the write
                    // task finishes.
                    saveWorkbookTo(uri) {
                        Toast.makeText(requireContext(), "Completed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            REQUEST_SHARE_EXCEL -> {
                //一時ファイルを消す。
                //入れ子のActivityResultは読んだことがない。もしかしたらだめかも。
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // Without an external files directory there is nothing to delete.
                    val dir = requireActivity().getExternalFilesDir(null) ?: return
                    // The name is recomputed from the project, so the path matches the file the
                    // share button wrote as long as the project name has not changed.
                    val file = File(dir, defaultFileName())
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            REQUEST_LOAD_TEMPLATE -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val uri = data.data ?: return
                    //内部のテンプレートを上書き保存する。
                    val file = File(requireContext().filesDir, "excel_template.xlsx")
                    // Overwrites the only internal template, once the picked document is open; one
                    // that can't be opened shows an error and keeps the template. The name and label
                    // are updated only after the copy completes.
                    try {
                        // A null stream from the resolver raises an exception here, which the
                        // catch below turns into the error dialog.
                        requireContext().contentResolver.openInputStream(uri)!!.use { inStream ->
                            file.outputStream().use {
                                inStream.copyTo(it)

                                //テンプレート名をファイルから取得(プロセスがきられても前回読み込んだテンプレートの値は保持される)
                                val templateName = UriNameResolver.getFileName(requireContext(), uri)
                                requireContext().getSharedPreferences("excel", Context.MODE_PRIVATE).edit {
                                    putString("template_name", templateName)
                                }
                                //再描画。
                                val txtTemplateName = requireView().findViewById<TextView>(R.id.txtTemplateName)
                                txtTemplateName.text = templateName

                                Toast.makeText(requireContext(), "Completed", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        // The dialog must be dismissed with OK, and a null exception message shows
                        // as "unknown error".
                        AlertDialog.Builder(requireContext())
                            .setTitle("Error")
                            .setMessage(ex.message ?: "unknown error")
                            .setPositiveButton("OK", NoOpClickListener)
                            .setCancelable(false)
                            .show()
                    }
                }
            }
            REQUEST_SAVE_TEMPLATE -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val uri = data.data ?: return
                    //内部のテンプレートを指定先に保存する。
                    val file = File(requireContext().filesDir, "excel_template.xlsx")
                    // Copies the internal template byte for byte into the document the user
                    // created.
                    file.inputStream().use {inStream ->
                        requireContext().contentResolver.openOutputStream(uri)!!.use { out ->
                            inStream.copyTo(out)
                            Toast.makeText(requireContext(), "Completed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a FileController and passes it a job and the after-action wrapped in ActionCallback.
     * The job opens the target Uri, reads the size preferences and the internal template, and lets
     * ExcelExporter write the workbook. Exceptions thrown while setting this up are shown in a
     * non-cancelable dialog.
     */
    private fun saveWorkbookTo(uri: Uri, afterAction: () -> Unit) {
        try {
            //書き込みはバックグラウンド処理
            val fileController = FileController(requireActivity())
            fileController.runBackgroundTask({
                requireContext().contentResolver.openOutputStream(uri)!!.run {
                    // Closing the buffered stream through use flushes it and also closes the
                    // resolver's stream.
                    val outBuffered = BufferedOutputStream(this)
                    outBuffered.use {
                        val pref = requireContext().getSharedPreferences("excel", Context.MODE_PRIVATE)
                        val width = pref.getInt(SETTING_BMP_WIDTH, 1024)
                        val height = pref.getInt(SETTING_BMP_HEIGHT, 768)
                        val templateInput = File(requireContext().filesDir, "excel_template.xlsx")
                        // Throws if project was never set from the arguments.
                        ExcelExporter(requireContext(), project!!, templateInput, width, height).writeWorkbook(outBuffered)
                    }
                }
            }, ActionCallback(afterAction))

        } catch (ex: java.lang.Exception) {
            val errorMsg = ex.message!!
            AlertDialog.Builder(requireContext())
                .setTitle("Error")
                .setMessage(errorMsg)
                .setPositiveButton("OK", NoOpClickListener)
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Overwrites the internal template with the bundled asset and resets the stored name, so the
     * label and the file stay in step.
     */
    private fun copySampleTemplate(): String {
        //assetsからローカルにテンプレートをコピーする。ファイル名はexcel_template.xlsxで固定。
        requireContext().resources.assets.open("sample_template.xlsx").use { input ->
            File(requireContext().filesDir, "excel_template.xlsx").outputStream().use { output ->
                input.copyTo(output)
            }
        }
        val pref = requireContext().getSharedPreferences("excel", Context.MODE_PRIVATE)
        pref.edit {
            putString("template_name", "sample_template.xlsx")
        }
        return "sample_template.xlsx"
    }

    /**
     * デフォルトのファイル名を取得。
     * projectNameに使えない文字があれば_に置き換えることにする。
     * 空になった場合はuntitledとする。
     */
    private fun defaultFileName(): String {
        val projName = project?.projectName ?: ""
        // Newlines and the characters / : < > " * ? | and backslash are each replaced by "_". For
        // example, "A/B:C" becomes "A_B_C", and a name made only of such characters, such as "/",
        // becomes "_" rather than empty.
        var converted = projName.replace(Regex("[\\n" + "/:<>\"*?|\\\\]"), "_")
        if (converted.isEmpty()) {
            // Only a missing or empty project name reaches this point, which gives
            // "untitled.xlsx".
            converted = "untitled"
        }
        return "$converted.xlsx"
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //タイトルバー非表示
        val mainActivity = requireActivity()
        // The action bar is hidden only when the host is MainActivity.
        if (mainActivity is MainActivity) {
            mainActivity.supportActionBar?.hide()
        }

        //戻るボタン
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    parentFragmentManager.popBackStack()
                }
            })

    }

    /**
     * The request codes 110 to 113 tell onActivityResult which pick or share a result belongs to.
     */
    companion object {
        const val REQUEST_CREATE_EXCEL = 110
        const val REQUEST_LOAD_TEMPLATE = 111
        const val REQUEST_SAVE_TEMPLATE = 112
        //共有用の一時ファイルを削除するときに使用。
        const val REQUEST_SHARE_EXCEL = 113
    }
}
