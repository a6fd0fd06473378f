/*
 * Shows and edits the page settings of one project. It keeps the layout, image size, background
 * PDF and open-after-export choices in the "page_info" shared preferences, previews the selected
 * frame on a bitmap, and exports the project as a PDF. onViewCreated sets up all the views.
 * Selecting a frame calls drawForm, which stores frame_id and redraws; the menu actions read
 * frame_id back to find the current frame. Requests started here return through onActivityResult:
 * 100 for the background PDF, 101 for frame edits and 102 for the save target. exportPdf needs the
 * project that onCreate reads from the "project" argument.
 */
package app.pagesetting

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.draw.tool.ToolUtils
import app.project.FileController
import app.project.FormEditFragment
import app.project.PageFrameSource
import app.project.PageLayoutTable
import app.project.PlaceholderSpecs
import app.project.ProjectData
import app.project.ProjectDatabase
import app.project.PlaceholderSpecs.PlaceholderTools.NoOpClickListener
import app.report.ads.UriNameResolver
import com.fenverex.reportphotobook.FormData
import com.fenverex.reportphotobook.FormEditDrawer
import com.fenverex.reportphotobook.MainActivity
import com.fenverex.reportphotobook.R
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import unnamed.PassiveClickListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

/**
 *
 * ページ設定処理実装クラス
 *
 */
class PageSettingFragment : Fragment() {
    /** 編集中プロジェクトデータ */
    var project: ProjectData? = null

    /** データベース */
    var cachedDatabase: ProjectDatabase? = null

    /**
     * データベースを取得
     * @return データベース
     */
    val database: ProjectDatabase
        get() {
            // Created on first access and then reused through cachedDatabase.
            if (cachedDatabase == null) {
                cachedDatabase = ProjectDatabase(requireActivity(), "project,db")
            }
            // Not null here, because the branch above has just assigned it.
            return cachedDatabase!!
        }

    /**
     * アクティビティの生成を完了
     * @param savedInstanceState 保存したインスタンス状態
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Without a parent fragment the method returns early, so the action bar is not hidden and
        // no back callback is registered.
        super.onActivityCreated(savedInstanceState)
        // 親フラグメントが無い場合は無視する
        if (parentFragment == null) {
            return
        }

        // アクティビティをタイトル無し表示に設定する
        val activity = requireActivity()
        if (activity is MainActivity) {
            val actionBar = activity.supportActionBar
            actionBar?.hide()
        }

        // 戻るボタンのコールバックを設定する
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // Sends RESULT_OK with this fragment's target request code to the parent, then pops
            // the back stack. The callback is bound to viewLifecycleOwner, so it is removed when
            // this view is destroyed.
            override fun handleOnBackPressed() {
                // 呼び出し側に戻るアクションを通知する
                val fragment = parentFragment
                fragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

                // フラグメントを復帰する
                parentFragmentManager.popBackStack()
            }
        })
    }

    /**
     * PDFファイルに出力
     * @param uri ファイルのURI
     * @param afterAction 作成完了後アクション
     */
    fun exportPdf(uri: Uri, afterAction: () -> Unit) {
        // バックグラウンドでPDFを書き出す
        try {
            // A dialog shows only exceptions thrown while the task is being set up or started,
            // from the FileController constructor or the runBackgroundTask call.
            val controller = FileController(requireActivity())

            // The first lambda builds a PdfExporter from the stored layout count and mirroring and
            // writes the project into the stream opened for uri. ActionCallback wraps afterAction,
            // so the caller's code runs once the task reports completion.
            controller.runBackgroundTask(
                {
                    val sharedPreferences = requireContext().getSharedPreferences("page_info", MODE_PRIVATE)
                    val itemsPerPage = sharedPreferences.getInt("items_per_page", 3)
                    val mirrored = sharedPreferences.getBoolean("items_per_page_rtl", false)
                    // PAGE_LAYOUTS must hold an entry for the stored count. A missing entry makes the
                    // !! throw here.
                    val pdfExporter = PdfExporter(PageLayoutTable.PAGE_LAYOUTS[itemsPerPage]!!, mirrored)
                    val outputStream = requireContext().contentResolver.openOutputStream(uri)
                    // use closes the buffered writer and with it the content resolver stream, even
                    // when export throws.
                    BufferedOutputStream(outputStream!!).use { writer ->
                        pdfExporter.exportWithBackground(requireContext(), project!!, writer)
                    }
                },
                ActionCallback(afterAction),
            )
        } catch (ex: Exception) {
            // The dialog cannot be cancelled, so the user has to press OK.
            AlertDialog.Builder(requireContext())
                .setTitle("Error")
                .setMessage(ex.message!!)
                .setPositiveButton("OK", NoOpClickListener)
                .setCancelable(false)
                .show()
        }
    }

    // サンプル描画用解像度倍率
    val sampleScale = 3

    // 描画用ビットマップ
    var sampleBitmap = Bitmap.createBitmap(210 * sampleScale, 297 * sampleScale, Bitmap.Config.ARGB_8888)

    /**
     * フレーム情報からレポートを描画
     * @param item フレーム情報
     */
    fun drawForm(item: FormData) {
        // プレースホルダー描画を有効化
        PlaceholderSpecs.enabled = true

        // ペイントオブジェクトを生成
        val paint = Paint()

        // フレームIDを保存
        requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit {
            // Storing createDate as frame_id before drawing lets isCustomLayout, the spinner setup
            // and the menu actions find this frame later.
            putLong(
                "frame_id",
                item.createDate,
            )
        }

        // 現在のレイアウト情報を取得
        val sharedPreferences = requireContext().getSharedPreferences("page_info", MODE_PRIVATE)
        val itemsPerPage = sharedPreferences.getInt("items_per_page", 3)
        val mirrored = sharedPreferences.getBoolean("items_per_page_rtl", false)
        // The stored count selects the page size and layout. A count with no entry clears the
        // preview and returns before any bitmap work.
        val pageInfo = PageLayoutTable.PAGE_LAYOUTS[itemsPerPage]
        if (pageInfo == null) {
            // レイアウトが無い場合は表示を消去する
            requireView().findViewById<ImageView>(R.id.drawView).setImageDrawable(null)
            return
        }

        // 描画用ビットマップを整備
        val bitWidth = (pageInfo.pageWidth * sampleScale).toInt()
        val bitHeight = (pageInfo.pageHeight * sampleScale).toInt()
        sampleBitmap = sampleBitmap.run {
            if (width != bitWidth) {
                Bitmap.createBitmap(
                    bitWidth,
                    bitHeight,
                    Bitmap.Config.ARGB_8888,
                )
            }
            else if (height != bitHeight) {
                Bitmap.createBitmap(
                    bitWidth,
                    bitHeight,
                    Bitmap.Config.ARGB_8888,
                )
            }
            else {
                this
            }
        }

        // The canvas draws straight into sampleBitmap, which is also the bitmap the ImageView
        // shows, so each redraw overwrites the previous preview.
        val canvas = Canvas(sampleBitmap)

        // デフォルトの編集領域作成
        val formEditDrawer = FormEditDrawer(pageInfo.pageWidth, pageInfo.pageHeight, true)
        formEditDrawer.showFrame = false
        formEditDrawer.setLayout(pageInfo)
        formEditDrawer.mirrored = mirrored
        formEditDrawer.fitInto(0f, 0f, sampleBitmap.width.toFloat(), sampleBitmap.height.toFloat())
        formEditDrawer.loadShapes(item.script)

        // 背景PDFを描画
        if ((requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getString("background_form", null)) != null
            && requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getBoolean("background_form_enable", false)) {
            // The background is drawn only when a file name is stored and the enable flag is on.
            // Only the first page of bg_form.pdf is rendered, at the page's own size, and then
            // passed to the drawer.
            try {
                val bgfile = File(requireContext().filesDir, "bg_form.pdf")
                val fd =
                    ParcelFileDescriptor.open(bgfile, ParcelFileDescriptor.MODE_READ_ONLY)
                val renderer = PdfRenderer(fd)
                val page = renderer.openPage(0)
                val width = page.width
                val height = page.height
                val bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888,
                )
                page.render(
                    bitmap, Rect(0, 0, width, height),
                    null,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY,
                )
                // Closing the renderer closes the file descriptor too.
                page.close()
                renderer.close()
                formEditDrawer.setBitmap(bitmap)
            } catch (ex: Exception) {
                // A missing or unreadable bg_form.pdf is only logged; the form is still drawn,
                // without a background.
                Log.d("drawForm",ex.toString())
            }
        }

        // 編集領域を描画
        formEditDrawer.draw(canvas, paint, true)

        // イメージを設定する
        requireView().findViewById<ImageView>(R.id.drawView).setImageBitmap(sampleBitmap)

    }

    /**
     * アクティビティからの復帰を処理
     * @param requestCode 要求コード
     * @param resultCode 結果種別
     * @param data 結果データ
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 結果が正常以外の場合、無視する
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Each branch below needs the result Intent, so a null one is ignored like a cancelled
        // request.
        if (data == null) {
            return
        }

        // 要求コードに従って処理する
        when (requestCode) {
            // 100 is the document picker from btnBackground.
            100 -> {
                val uri = data.data

                if (uri == null) {
                    // Unchecking the switch fires ToggleCheckListener mode 0, which stores
                    // background_form_enable as false and redraws. This happens only if the switch
                    // was checked, because setting the same state fires no event.
                    requireView().findViewById<Switch>(R.id.swShowBackground).isChecked = false
                    requireView().findViewById<TextView>(R.id.txtBackground).text = ""
                    requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().putString(
                        "background_form",
                        null
                    ).apply()

                }
                else {
                    try {
                        val fileName = UriNameResolver.getFileName(requireContext(), uri)
                        val inStream = requireContext().contentResolver.openInputStream(uri)
                        val bgfile = File(requireContext().filesDir, "bg_form.pdf")
                        if (inStream == null) {
                            throw IOException("Can't copy file.")
                        }
                        else {
                            // The chosen document is copied into bg_form.pdf in the app's files
                            // directory, the only place drawForm reads a background from.
                            ToolUtils.copyStream(inStream, FileOutputStream(bgfile))

                            requireView().findViewById<TextView>(R.id.txtBackground).text = fileName
                            // If the switch was off, checking it triggers ToggleCheckListener,
                            // which stores the enable flag and redraws once. The drawForm call
                            // below draws again after the file name is stored.
                            requireView().findViewById<Switch>(R.id.swShowBackground).isChecked = true

                            requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().putString(
                                "background_form",
                                fileName
                            ).apply()

                            // フォームを描画
                            drawForm(
                                items[requireView().findViewById<Spinner>(R.id.spnLayout).selectedItemPosition],
                            )
                        }

                    } catch (ex: IOException) {
                             AlertDialog.Builder(requireContext())
                            .setTitle("Error")
                            .setMessage(ex.message ?: "unknown error")
                            .setPositiveButton("OK", NoOpClickListener)
                            .setCancelable(false)
                            .show()
                    }
                }
            }
            // 101 returns from FormEditFragment, started by the edit menu action. The edited frame
            // in the "layout" extra is written to the database; a result without it is ignored.
            101 -> {
                val layout = data.getParcelableExtra<FormData>("layout") ?: return
                database.updateForm(layout)
            }

            // 102 is the save target chosen from fabSave. A result without a URI does nothing.
            102 -> {
                val uri = data.data ?: return

                // ファイル作成
                exportPdf(
                    uri,
                    {
                        // 作成完了通知
                        Toast.makeText(
                            requireContext(),
                            "Completed",
                            Toast.LENGTH_SHORT,
                        ).show()

                        // After the toast, a viewer is opened only when the "open after created"
                        // check box is on. The read grant lets the viewer read the created
                        // document.
                        val flgOpen = (requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getBoolean("pdf_open_afetr_created", false))
                        if (flgOpen) {
                            val openIntent = Intent(Intent.ACTION_VIEW)
                            openIntent.setDataAndType(uri, "application/pdf")
                            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(openIntent)
                        }
                    },
                )
            }

            // 103 removes the shared file, named by buildPdfFileName, from the external files directory.
            103 -> {
                // ファイル名を生成
                val filePath = (requireActivity().getExternalFilesDir(null) ?: return).resolve(buildPdfFileName())

                // ファイルを削除
                if (filePath.exists()) {
                    // A missing file, or a null external files directory above, means there is
                    // nothing to delete.
                    filePath.delete()
                }
            }
        }
    }

    /**
     * PDF出力向けファイル名を生成
     * @return 生成したファイル名
     */
    fun buildPdfFileName(): String {
        val name = project?.projectName ?: ""
        // Newline, slash, colon, angle brackets, double quote, asterisk, question mark, pipe and
        // backslash each become an underscore. For example, "A/B:1" gives "A_B_1.pdf".
        val pattern = Pattern.compile("[\\n/:<>\"*?|\\\\]")
        val matcher = pattern.matcher(name)
        val fileName = matcher.replaceAll("_")

        // A null project or an empty name gives "report.pdf".
        return "${fileName.ifEmpty { "report" }}.pdf"
    }

    /**
     * カスタムレイアウトが選択されてるかを判定
     * @return 結果(true=カスタム、false=ビルトイン)
     */
    fun isCustomLayout(): Boolean {
        val sharePreferences = requireContext().getSharedPreferences(
            "page_info",
            MODE_PRIVATE,
        )
        // frame_id holds the createDate of the selected frame. A frame counts as custom when it
        // is none of the built-in frames; an unset key reads 0, the built-in plain frame.
        return PageFrameSource.frames.none { it.createDate == sharePreferences.getLong(
            "frame_id",
            0,
        ) }
    }

    /** レイアウトリストのアイテム */
    var items = ArrayList<FormData>()

    /**
     * レイアウトリストのアダプターを設定
     */
    fun setupLayoutSpinner() {
        // アダプターを設定
        items = PageFrameSource.loadFrames(requireContext())
        // loadFrames replaces items, so the spinner's positions and items stay in step for the
        // listeners that index items by the selected position.
        requireView().findViewById<Spinner>(R.id.spnLayout).adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            items,
        )

        // 選択状態を設定
        requireView().findViewById<Spinner>(R.id.spnLayout).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each selection redraws the preview, and drawForm also stores the frame as frame_id.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // フォームを描画
                drawForm(items[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        // 現在のフレームを選択する
        var selectedLayout = -1
        for ((index, item) in items.withIndex()) {
            if (item.createDate == requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getLong("frame_id", 0)) {
                selectedLayout = index
                break
            }
        }
        // The listener is attached before setSelection, so the first selection draws the preview
        // and stores its frame_id. If no stored frame_id matches, position 0 is chosen, and
        // drawing it stores its createDate.
        requireView().findViewById<Spinner>(R.id.spnLayout).setSelection(if (selectedLayout < 0) 0 else selectedLayout)
    }

    /**
     * フラグメントを切り替え
     * @param fragment 切り替え先のフラグメント
     */
    fun showFragment(fragment: Fragment) {
        // Replacing the content of R.id.contents with a back stack entry lets the back callback
        // return here with popBackStack.
        parentFragmentManager.commit {
            addToBackStack(null)
            replace(R.id.contents, fragment)
        }
    }

    /**
     * フラグメントの生成
     * @param savedInstanceState 保存したインスタンス状態
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // プロジェクトデータを取得
        arguments?.let {
            // Without arguments, project stays null, and then fabSave and fabShare do nothing.
            project = it.getParcelable("project")
        }
    }

    /**
     * ビューインスタンスを生成
     * @param inflater レイアウトのインフレータ
     * @param container レイアウトコンテナ
     * @param savedInstanceState 保存したインスタンス状態
     * @return ビューインスタンス
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // ビューインスタンスを生成
        val view = inflater.inflate(
            R.layout.fragment_page_setting,
            container,
            false,
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * ビューインスタンスが生成された
     * @param view ビューインスタンス
     * @param savedInstanceState 保存したインスタンス状態
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // ページ設定情報を取得
        val itemsPerPage = requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getInt("items_per_page", 3)
 
        // アイテム情報リストを生成
        val itemLayouts = arrayOf(
            PageSizeOption(2, false, getString(R.string.type_2items_per_page)),
            PageSizeOption(3, false, getString(R.string.type_3items_per_page)),
            PageSizeOption(3, true, getString(R.string.type_3items_per_page_rtl)),
            PageSizeOption(6, false, getString(R.string.type_6items_per_page)),
            PageSizeOption(12, false, getString(R.string.type_2items_per_page_land)),
            PageSizeOption(16, false, getString(R.string.type_6items_per_page_land)),
            PageSizeOption(17, false, getString(R.string.type_6items_per_page_2_land)),
            PageSizeOption(16, true, getString(R.string.type_6items_per_page_land_rtl)),
            PageSizeOption(17, true, getString(R.string.type_6items_per_page_2_land_rtl)),
        )
        // Each option pairs a stored layout count with a mirroring flag; counts 3, 16 and 17
        // appear twice, once for each flag.
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            itemLayouts,
        )

        // 選択状態を設定
        requireView().findViewById<Spinner>(R.id.spnType).onItemSelectedListener =
            ItemsPerPageListener(this, itemLayouts)
        // ItemsPerPageListener receives the same array as the adapter, so the positions it gets
        // index itemLayouts.
        requireView().findViewById<Spinner>(R.id.spnType).adapter = adapter
        // 現在のページ設定からアイテムを選択する
        var selectedLayout = -1
        // Matching compares the count and items_per_page_rtl, so 3, 16 and 17 come back mirrored
        // or not as they were stored.
        val mirrored = requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getBoolean("items_per_page_rtl", false)
        for (index in itemLayouts.indices) {
            // For example, a stored 16 with items_per_page_rtl true selects index 7. Any pair not
            // in the list falls back to index 0.
            if (itemsPerPage == itemLayouts[index].itemsPerPage && mirrored == itemLayouts[index].rtl) {
                selectedLayout = index
                break
            }
        }
        requireView().findViewById<Spinner>(R.id.spnType).setSelection(if (selectedLayout < 0) 0 else selectedLayout)

        // イメージ品質設定を初期化
        val imagePreferences = requireContext().getSharedPreferences("page_info", MODE_PRIVATE)
        val imageSize = Pair(
            imagePreferences.getInt("bmp_width", 1024),
            imagePreferences.getInt("bmp_height", 768),
        )

        // Only the exact pairs 640x480 and 1600x1200 map to low and high. Any other stored size,
        // such as 800x600, shows the default button and stays stored until the user changes the
        // choice.
        if (imageSize == Pair(640, 480)) {
            requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeLow)
        }
        else if(imageSize == Pair(1600, 1200)) {
            requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeHigh)
        }
        else {
            requireView().findViewById<RadioGroup>(R.id.rgImageSize).check(R.id.rbImageSizeDefault)
        }
        // Each change writes both dimensions in one edit. Any button other than low or high stores
        // 1024x768.
        requireView().findViewById<RadioGroup>(R.id.rgImageSize).setOnCheckedChangeListener { _, _ ->
            // イメージ品質設定を取得
            val imgSize = when (requireView().findViewById<RadioGroup>(R.id.rgImageSize).checkedRadioButtonId) {
                R.id.rbImageSizeLow -> Pair(640, 480)
                R.id.rbImageSizeHigh -> Pair(1600, 1200)
                else -> Pair(1024, 768)
            }

            // ページ設定情報に保存
            requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit {
                putInt(
                    "bmp_width",
                    imgSize.first,
                )
                putInt(
                    "bmp_height",
                    imgSize.second,
                )
            }
        }

        // 背景PDFのファイル名を表示
        requireView().findViewById<TextView>(R.id.txtBackground).text = requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getString("background_form", null)

        // フォームを選択
        setupLayoutSpinner()

        // PDF参照ボタンを初期化
        requireView().findViewById<ImageButton>(R.id.btnBackground).setOnClickListener {
            // ファイル指定ダイアログを表示する
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            // The picker result arrives in onActivityResult with request code 100.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("application/pdf")
            startActivityForResult(intent, 100)
        }

        // 背景PDF表示チェックボックス初期化
        requireView().findViewById<Switch>(R.id.swShowBackground).isChecked = requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getBoolean("background_form_enable", false)
        // The switch state is loaded before the listener is attached, so restoring it does not
        // store the flag or redraw.
        requireView().findViewById<Switch>(R.id.swShowBackground).setOnCheckedChangeListener(ToggleCheckListener(0, this))

        // メニューボタンを初期化
        requireView().findViewById<ImageButton>(R.id.btnMenu).setOnClickListener { view ->
            val popupMenu = PopupMenu(requireContext(), view)
            // The menu is built fresh on each tap, so the check below uses the frame_id stored at
            // that moment.
            popupMenu.inflate(R.menu.menu_pagesetting_layout)

            // ビルトインのフレームの場合、編集系メニューを削除
            if (!isCustomLayout()) {
                // Rename, edit and delete apply only to custom frames.
                popupMenu.menu.removeItem(R.id.actionRenameLayout)
                popupMenu.menu.removeItem(R.id.actionEditLayout)
                popupMenu.menu.removeItem(R.id.actionDeleteLayout)
            }

            // メニューの選択を処理
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // Creates a new frame from the name dialog. The menu click returns true, which
                    // marks it as handled.
                    R.id.actionCreateLayout -> {
                        // フォーム名入力ダイアログを表示する
                        val view = LayoutInflater.from(requireActivity()).inflate(
                            R.layout.view_layout_new,
                            null,
                            false,
                        )
                        view.findViewById<RadioButton>(R.id.rbBasic).isChecked = true
                        android.app.AlertDialog.Builder(requireContext())
                            .setTitle(R.string.title_new_layout)
                            .setView(view)
                            .setPositiveButton("OK", PassiveClickListener.ZERO_INSTANCE)
                            .setNegativeButton("Cancel", PassiveClickListener.ONE_INSTANCE)
                            .create().apply {
                                // getButton returns a button only after show(). Replacing the OK
                                // button's click listener stops the dialog from closing on its
                                // own, and NewFormClickListener receives the dialog instance.
                                show()
                                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                    NewFormClickListener(this@PageSettingFragment, view, this),
                                )
                            }
                        true
                    }

                    R.id.actionRenameLayout -> {
                        // カスタムレイアウトを選択しているかを判定
                        if (!isCustomLayout()) {
                            // The frame is looked up again by frame_id. If it is no longer built
                            // in or listed, the click is consumed and nothing else happens.
                            return@setOnMenuItemClickListener true
                        }

                        // フォーム情報を取得
                        val item = items.firstOrNull {
                            it.createDate == requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getLong("frame_id", 0)
                        } ?: return@setOnMenuItemClickListener true

                        // フォーム名変更ダイアログを表示
                        val view = LayoutInflater.from(requireActivity()).inflate(
                            R.layout.view_layout_rename,
                            null,
                            false,
                        )
                        view.findViewById<EditText>(R.id.editName).setText(item.name)
                        android.app.AlertDialog.Builder(requireContext())
                            .setTitle(R.string.title_rename_layout)
                            .setView(view)
                            .setPositiveButton("OK", PassiveClickListener.ZERO_INSTANCE)
                            .setNegativeButton("Cancel", PassiveClickListener.ONE_INSTANCE)
                            .create().apply {
                                show()
                                // EditFormClickListener receives the name field, the frame and the
                                // dialog, so it reads the new name when OK is pressed.
                                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                    EditFormClickListener(
                                        this@PageSettingFragment,
                                        view.findViewById(R.id.editName),
                                        item,
                                        this,
                                    ),
                                )
                            }
                        true
                    }

                    R.id.actionEditLayout -> {
                        // カスタムレイアウトを選択しているかを判定
                        if (!isCustomLayout()) {
                            return@setOnMenuItemClickListener true
                        }

                        // フォーム情報を取得
                        val item = items.firstOrNull {
                            it.createDate == requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getLong("frame_id", 0)
                        } ?: return@setOnMenuItemClickListener true

                        // フォーム編集画面を表示
                        val formEditFragment = FormEditFragment()
                        // Request code 101 routes FormEditFragment's result to the branch in
                        // onActivityResult that saves the frame to the database.
                        formEditFragment.setTargetFragment(this, 101)

                        val args = Bundle()
                        args.putParcelable("layout", item)
                        formEditFragment.arguments = args

                        showFragment(formEditFragment)
                        true
                    }

                    // Deletion happens only through DeleteFormListener when OK is pressed in the
                    // confirmation dialog; Cancel only closes it.
                    R.id.actionDeleteLayout -> {
                        // カスタムレイアウトを選択しているかを判定
                        if (!isCustomLayout()) {
                            return@setOnMenuItemClickListener true
                        }

                        // フォーム情報を取得
                        val item = items.firstOrNull {
                            it.createDate == requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getLong("frame_id", 0)
                        } ?: return@setOnMenuItemClickListener true

                        // フォームを削除
                        android.app.AlertDialog.Builder(requireContext())
                            .setMessage(R.string.alert_really_delete)
                            .setPositiveButton(
                                "OK",
                                DeleteFormListener(this@PageSettingFragment, item),
                            )
                            .setNegativeButton("Cancel", null)
                            .setCancelable(true)
                            .show()
                        true
                    }

                    else -> false
                }
            }
            popupMenu.show()
        }

        // メインメニューを設定
        requireView().findViewById<SpeedDialView>(R.id.fabsMenu).inflate(R.menu.fab_book_setting)

        // メインメニューの動作を設定
        requireView().findViewById<SpeedDialView>(R.id.fabsMenu).setOnActionSelectedListener(
            object : SpeedDialView.OnActionSelectedListener {
                /**
                 * スピードダイヤル上のキーがクリックされた際
                 * @param actionItem アクションアイテム
                 */
                override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
                    // クリックタイプに従って処理を実行する
                    when (actionItem.id) {
                        // Asks the user for a save target with a suggested name from
                        // buildPdfFileName; the export runs when result 102 arrives.
                        R.id.fabSave -> {
                            // プロジェクトデータが無効な場合、なにもしない
                            if (project == null) {
                                return false
                            }

                            // ファイル保存ダイアログを起動する
                            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            intent.setType("application/pdf")
                            intent.putExtra(
                                Intent.EXTRA_TITLE,
                                buildPdfFileName(),
                            )
                            startActivityForResult(intent, 102)
                            return false
                        }

                        // Exports to a file in the app's external files directory, named by
                        // buildPdfFileName, and then runs ShareFormAction with the project and the
                        // file's URI.
                        R.id.fabShare -> {
                            // プロジェクトデータが無効な場合、なにもしない
                            val proj = project ?: return false

                            // pdfファイルを生成する
                            val exportPath =
                                requireActivity().getExternalFilesDir(null)
                            if (exportPath == null) {
                                Toast.makeText(
                                    requireActivity(),
                                    "can't get the external directory",
                                    Toast.LENGTH_LONG,
                                )
                                    .show()
                            }
                            else {
                                val filePath = exportPath.resolve(
                                    buildPdfFileName(),
                                )
                                // Before API 24 a file URI is used. From API 24 on, a file URI
                                // passed to another app throws, so a FileProvider content URI is
                                // used.
                                val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Uri.fromFile(filePath)!!
                                }
                                else {
                                    FileProvider.getUriForFile(
                                        requireActivity(),
                                        "com.fenverex.reportphotobook.provider",
                                        filePath,
                                    )
                                }
                                exportPdf(
                                    uri,
                                    ShareFormAction(
                                        proj,
                                        uri,
                                        this@PageSettingFragment,
                                    ),
                                )
                            }
                            return false
                        }

                        else -> {
                            // 何もしない
                        }
                    }
                    return false
                }
            },
        )

        // 自動起動チェックボックス初期化

        requireView().findViewById<CheckBox>(R.id.chkAfterSaved).isChecked = requireContext().getSharedPreferences("page_info", MODE_PRIVATE).getBoolean("pdf_open_afetr_created", false)
        // The check box state is loaded before the listener is attached, so the stored value is
        // not written back on start.
        requireView().findViewById<CheckBox>(R.id.chkAfterSaved).setOnCheckedChangeListener(ToggleCheckListener(1, this))

    }

}
