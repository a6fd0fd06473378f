/*
 * Shows the progress layout in a plain Dialog hosted by a DialogFragment. Back-press and
 * outside-touch cancellation are switched off on that Dialog, so it stays up until code dismisses
 * it.
 */
package app.report.ads

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.fenverex.reportphotobook.R

/**
 * 余分な操作を受け付けない状態とするダイアログ。
 */
class ProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            setContentView(R.layout.dialog_progress)
            setCancelable(false)  // ユーザーによるキャンセル非対応
            setCanceledOnTouchOutside(false) // 外側のタッチでも閉じない
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
