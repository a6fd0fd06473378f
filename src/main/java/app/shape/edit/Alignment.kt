/*
 * Nine text anchor positions. Each pairs a horizontal and a vertical bias in 0..1, where the Top
 * entries use vertical 0 and the Left entries use horizontal 0, with a label string.
 */
package app.shape.edit

import com.fenverex.reportphotobook.R

/**
 * Declaration order matters: the spinner lists entries in this order and textBasis stores the
 * ordinal, so reordering entries changes what saved values mean.
 */
enum class Alignment(val horizontalBias: Float, val verticalBias: Float, val labelResId: Int) {
    BottomLeft(0F, 1F, R.string.align_bottomleft),
    BottomCenter(0.5F, 1F, R.string.align_bottomcenter),
    BottomRight(1F, 1F, R.string.align_bottomright),
    CenterLeft(0F, 0.5F, R.string.align_centerleft),
    Center(0.5F, 0.5F, R.string.align_center),
    CenterRight(1F, 0.5F, R.string.align_centerright),
    TopLeft(0F, 0F, R.string.align_topleft),
    TopCenter(0.5F, 0F, R.string.align_topcenter),
    TopRight(1F, 0F, R.string.align_topright)
}
