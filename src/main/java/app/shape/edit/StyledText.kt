/*
 * Lays out a fixed styled string with a StaticLayout built at ten times the requested size and
 * caches it per width. measureBounds scales the result back down and centres it in a given box.
 */
package app.shape.edit

import android.graphics.RectF
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint

/**
 * 状態を持って文字列データに関係する演算を処理するクラス。
 */
class StyledText(val text: String, val fontSize: Float, val color: Int, val underlined: Boolean) {
    var cachedLayout: StaticLayout? = null
    var cachedWidth = 0.0f

    /** 描画用のペイント。 */
    val paint = TextPaint()

    /** 文字列の描画レイアウトを計算する。 */
    fun buildLayout(width: Float): StaticLayout? {
        // Keying the cache on width alone works because the text and style never change. Since
        // cachedWidth starts at 0, a width of 0 before any build returns null and gives an empty
        // rect.
        if (width != cachedWidth) {
            paint.textSize = 10 * fontSize
            paint.typeface = Typeface.DEFAULT
            paint.letterSpacing = 0.0f
            paint.color = color
            paint.isUnderlineText = underlined
            val builder = StaticLayout.Builder.obtain(
                text, 0, text.length, paint, (10 * width + 0.5).toInt())
            cachedLayout = builder.build()
            cachedWidth = width
        }
        return cachedLayout
    }

    /** 描画範囲を算出する。 */
    fun measureBounds(width: Float, height: Float): RectF {
        val layout = buildLayout(width) ?: return RectF(0.0f, 0.0f, 0.0f, 0.0f)

        var w = 0.0f
        for (line in 0 until layout.lineCount) {
            if (w < layout.getLineWidth(line))
                w = layout.getLineWidth(line)
        }
        w /= 10.0f
        // Example: a width of 20 and a widest line of 150 layout pixels give w = 15 and x = 2.5;
        // the height is worked out the same way from layout.height.
        val x = (width - w) / 2.0f
        val h = layout.height / 10.0f
        val y = (height - h) / 2.0f
        return RectF(x, y, x + w, y + h)
    }
}
