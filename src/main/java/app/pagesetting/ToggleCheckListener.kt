/*
 * Stores one check box or switch state in the "page_info" preferences. The mode, set when the
 * listener is created, picks which key is written.
 */
package app.pagesetting

import android.content.Context.MODE_PRIVATE
import android.widget.CompoundButton
import android.widget.Spinner
import com.fenverex.reportphotobook.R

/**
 * チェック状態をページ設定に保存するリスナー
 * @param mode 0=背景PDF表示、1=作成後にPDFを開く
 */
class ToggleCheckListener(
    private val mode: Int,
    private val fragment: PageSettingFragment,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        when (mode) {
            // Mode 0 stores the background flag and then redraws the frame at the spinner's
            // current position.
            0 -> {
                fragment.requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().putBoolean(
                    "background_form_enable",
                    isChecked,
                ).apply()
                // フォームを描画
                fragment.drawForm(
                    fragment.items[fragment.requireView().findViewById<Spinner>(R.id.spnLayout).selectedItemPosition],
                )
            }

            // Mode 1 only stores the open-after-created flag; nothing is redrawn.
            1 -> {
                fragment.requireContext().getSharedPreferences("page_info", MODE_PRIVATE).edit().putBoolean(
                    "pdf_open_afetr_created",
                    isChecked,
                ).apply()
            }

            else -> throw NullPointerException()
        }
    }
}
