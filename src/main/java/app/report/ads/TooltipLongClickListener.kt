/*
 * Long-click listener that builds a new Balloon tooltip with the given text on each long press. It
 * shows the tooltip below the anchor view, and the tooltip fades out on its own after 1.2 seconds.
 */
package app.report.ads

import android.content.Context
import android.graphics.Color
import android.view.View
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

/**
 * 長押しでツールチップを表示するリスナー
 */
internal class TooltipLongClickListener(
    val context: Context,
    val text: String,
    val anchor: View
) :
    View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val balloon = Balloon.Builder(context)
            .setText(text)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setAutoDismissDuration(1200L) // 表示時間
            .setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xC0))
            .setTextColor(Color.BLACK)
            .setTextSize(14f)
            .setPadding(6) // パディング（コンテンツ内余白）
            .setIsVisibleArrow(false) // 矢印なし
            .build()
        balloon.showAlignBottom(anchor)
        // Returning true consumes the long press, so no other long-click handling runs.
        return true
    }
}
