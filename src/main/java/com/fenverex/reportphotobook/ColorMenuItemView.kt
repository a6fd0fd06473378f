/*
 * Draws a color swatch under the ImageView's own content: a shape filled with the current color,
 * then a one-pixel outline in borderColor over the same shape. The starting color is the first
 * attribute of the ColorMenuItemView styleable, white if absent, and assigning color triggers a
 * redraw. colorIconStyle 0 draws a centered circle; any other value draws a flat oval in the lower
 * two thirds.
 */
package com.fenverex.reportphotobook

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

class ColorMenuItemView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs, 0) {
    private val paint: Paint = Paint()
    private var borderColor = Color.BLACK
    /**
     * Only 0 selects the circle; this property has no setter calling invalidate, so a change shows
     * at the next redraw.
     */
    var colorIconStyle: Int = 1

    var color: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.ColorMenuItemView, 0, 0).apply {
            try {
                // Recycling in finally releases the typed array even if reading the color throws.
                color = getColor(0, Color.WHITE)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        if (colorIconStyle == 0) {
            // draw circle
            val radius =
                (if (width < height) width else height).toFloat() / 2f - 1f
            // The radius is half the shorter side minus one pixel, so the stroke stays inside the
            // view; a 48x40 view gives 19.
            paint.apply {
                strokeWidth = 1f
                color = this@ColorMenuItemView.color
                style = Paint.Style.FILL
            }
            canvas.drawCircle(width.toFloat() / 2f, height.toFloat() / 2f, radius, paint)
            paint.apply {
                color = borderColor
                style = Paint.Style.STROKE
            }
            canvas.drawCircle(width.toFloat() / 2f, height.toFloat() / 2f, radius, paint)
        } else {
            // draw oval
            paint.apply {
                strokeWidth = 1f
                color = this@ColorMenuItemView.color
                style = Paint.Style.FILL
            }
            // The oval runs from one third of the height down to one pixel above the bottom;
            // height 30 gives top 10, bottom 29.
            canvas.drawOval(
                1f,
                height.toFloat() * 1f / 3f,
                width.toFloat() - 1f,
                height.toFloat() - 1f, paint
            )
            paint.apply {
                color = borderColor
                style = Paint.Style.STROKE
            }
            canvas.drawOval(
                1f,
                height.toFloat() * 1f / 3f,
                width.toFloat() - 1f,
                height.toFloat() - 1f, paint
            )
        }

        // The drawable is drawn last, so any image sits on top of the swatch.
        super.onDraw(canvas)
    }
}
