/*
 * A serializable box of styled text that draws a filled background and then its text, both turned
 * by textAngle about an anchor picked by textBasis. draw rebuilds the StyledText layout on every
 * call, places it inside the box according to textBasis and paints it at one-tenth scale. There
 * are five handles: four corners and a rotation knob. resolveHandle turns a drag either into a
 * scale about the opposite corner or into a new angle. After construction, scaling and layoutText,
 * normalizeBounds keeps left <= right and top <= bottom.
 */
package com.fenverex.reportphotobook.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

import com.fenverex.reportphotobook.DrawPoint
import com.fenverex.reportphotobook.ShapeDrawerBase

import app.project.PlaceholderSpecs
import app.shape.edit.Alignment
import app.shape.edit.Shape
import app.shape.edit.StyledText

import kotlin.math.PI
import kotlin.math.abs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Text")
class TextShape(
    var left: Float = 0.0f,
    var top: Float = 0.0f,
    var right: Float = 0.0f,
    var bottom: Float = 0.0f,

    var text: String = "Text",
    @SerialName("text_color")
    var textColor: Int = Color.BLACK,

    @SerialName("back_color")
    var backColor: Int = Color.WHITE,

    @SerialName("font_size")
    var fontSize: Float = 5.0f,
    @SerialName("text_angle")
    var textAngle: Float = 0.0f,
    @SerialName("text_basis")
    var textBasis: Int = 4,
    var underline: Boolean = false

) : Shape() {
    /**
     * Not serialized. It is built once at construction and rebuilt in every draw, so layoutText
     * measures whatever layout the last draw or the constructor left.
     */
    @Transient
    var layout = StyledText(textValue, fontSize, textColor, underline)

    /**
     * Swaps reversed coordinates, so a shape built with left > right or top > bottom starts out
     * ordered.
     */
    init {
        normalizeBounds()
    }

    /**
     * Passes every persisted field. The new instance builds its own layout in its initializer.
     */
    override fun copy(): Shape = TextShape(left, top, right, bottom, text,textColor, backColor, fontSize, textAngle, textBasis, underline)

    override fun draw(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase) {
        canvas.save()

        // The background fill goes through drawHandles with backColor, so it is turned the same
        // way as the text.
        paint.color = backColor
        drawHandles(canvas, paint, drawer)

        paint.color = textColor

        // Rebuilt here so that edits to text, placeholders, size, colour or underline show on the
        // next frame.
        layout = StyledText(textValue, fontSize, textColor, underline)
        // rotate around the anchor point selected by textBasis
        canvas.rotate(
            -textAngle,
            left * (1 - Alignment.values()[textBasis].horizontalBias) + right * Alignment.values()[textBasis].horizontalBias,
            top * (1 - Alignment.values()[textBasis].verticalBias) + bottom * Alignment.values()[textBasis].verticalBias
        )
        // The returned RectF is used two ways: its size places bottom- and right-aligned text, and
        // its left/top are offsets added for the other bases.
        val bounds = layout.measureBounds(right - left, bottom - top)

        var posX = left
        var posY = top
        val staticLayout = layout.buildLayout(bounds.width())
        if (staticLayout != null) {
            // Bases 0–2 push the text to the bottom edge and bases 3–5 add the vertical offset.
            // Bases 7–8 keep the top edge. Base 6 and any other value leave the text at the
            // top-left. For example, with base 2, right = 100 and a measured width of 40, posX =
            // 60.
            when (textBasis) {
                0 -> {
                    posY = bottom - bounds.height()
                }

                1 -> {
                    posX += bounds.left
                    posY = bottom - bounds.height()
                }

                2 -> {
                    posX = right - bounds.width()
                    posY = bottom - bounds.height()
                }

                3 -> {
                    posY += bounds.top
                }

                4 -> {
                    posX += bounds.left
                    posY += bounds.top
                }

                5 -> {
                    posX = right - bounds.width()
                    posY += bounds.top
                }

                7 -> {
                    posX += bounds.left
                }

                8 -> {
                    posX = right - bounds.width()
                }
                else -> {}
            }
            canvas.save()
            canvas.translate(posX, posY)

            // After the translation the layout is drawn at one-tenth scale, so layout coordinates
            // are ten times the shape's units.
            canvas.scale(0.1F, 0.1F)
            staticLayout.draw(canvas)
            canvas.restore()


        }
        canvas.restore()
    }

    /**
     * Uses whatever colour the caller set, with a solid fill, no dash and no stroke width. It
     * fills the box turned about the same textBasis anchor as draw.
     */
    override fun drawHandles(canvas: Canvas, paint: Paint, drawer: ShapeDrawerBase ) {
        canvas.save()

        paint.pathEffect = null
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        canvas.rotate(
            -textAngle,
            left * (1 - Alignment.values()[textBasis].horizontalBias) + right * Alignment.values()[textBasis].horizontalBias,
            top * (1 - Alignment.values()[textBasis].verticalBias) + bottom * Alignment.values()[textBasis].verticalBias
        )
        canvas.drawRect(
            left,
            top,
            right,
            bottom, paint
        )

        canvas.restore()
    }

    /**
     * Handles 0–3 are corners and handle 4 is the rotation knob.
     */
    override fun getHandleCount(): Int = 5

    override fun getBounds(): RectF = RectF(left, top, right, bottom)

    /**
     * Corners come from super and are then turned about the box centre by -textAngle, with degrees
     * converted to radians by pi/180. The knob sits 4 units above the centre of the top edge and
     * turns the same way.
     */
    override fun getCorner(index: Int): PointF {
        val center = DrawPoint(0.5f * (left + right), 0.5f * (top + bottom))

        return if (index < 4) {
            val point = super.getCorner(index)

            val rotated = DrawPoint(point)
            rotated.rotate(center, -textAngle * 0.017453292f)
            rotated.toPointF()

        } else {
            // rotation handle above the top edge
            val knob = DrawPoint(0.5f * (left + right), top - 4.0f)
            knob.rotate(center, -textAngle * 0.017453292f)
            knob.toPointF()
        }
    }

    /**
     * For a corner handle, the cursor is first turned by +textAngle about the centre, so scaling
     * happens in the box's unrotated frame.
     */
    override fun resolveHandle(handle: Int, touchPoint: PointF): Int {
        val center = DrawPoint(0.5f * (left + right), 0.5f * (top + bottom))

        // cursor is touch point
        val cursor = DrawPoint(touchPoint)

        if (handle < 4) {
            cursor.rotate(center, textAngle * 0.017453292f)

            val fixedCorner: PointF = when (handle) {
                0 -> PointF(getBounds().right, getBounds().bottom)
                1 -> PointF(getBounds().right, getBounds().top)
                2 -> PointF(getBounds().left, getBounds().top)
                else -> PointF(getBounds().left, getBounds().bottom)
            }

            val grabbedCorner: PointF = super.getCorner(handle)

            // Each ratio is the cursor's distance from the fixed opposite corner over the grabbed
            // corner's current distance from it. With fixedCorner.x = 100, grabbedCorner.x = 0 and
            // cursor.x = 50, sx = 0.5 and the width halves.
            val sx = (cursor.x - fixedCorner.x) / (grabbedCorner.x - fixedCorner.x)
            val sy = (cursor.y - fixedCorner.y) / (grabbedCorner.y - fixedCorner.y)

            // A near-zero ratio would shrink the box to a line. The drag is ignored and the handle
            // is kept.
            if (Math.abs(sx - 0.0f) < 1.0e-4f) return handle
            if (Math.abs(sy - 0.0f) < 1.0e-4f) return handle
            scaleFrom(fixedCorner, sx, sy)

            // A negative ratio means the cursor crossed the fixed corner. scaleFrom then flips the
            // box, so the handle is remapped to the corner now under the cursor. For example,
            // handle 0 dragged past in x only becomes 3, and past in both x and y becomes 2.
            var whichHandle = handle
            if (sx < 0.0f) {
                whichHandle = when (handle) {
                    0 -> 3
                    1 -> 2
                    2 -> 1
                    3 -> 0
                    else -> handle
                }
            }
            if (sy < 0.0f) {
                whichHandle = when (whichHandle) {
                    0 -> 1
                    1 -> 0
                    2 -> 3
                    3 -> 2
                    else -> whichHandle
                }
            }
            return whichHandle

        } else {
            // translate to new angle
            val target = cursor.minus(center)
            val theta = -target.angle() * 180.0f / PI.toFloat() - 90.0f
            var nTheta = theta

            while (nTheta < 0.0f) {
                nTheta += 360.0f
            }

            while (nTheta > 360.0f) {
                nTheta -= 360.0f
            }

            textAngle = nTheta
            return handle
        }
    }

    /**
     * Each edge keeps its scaled distance from the anchor. For example, with anchor.x = 100, left
     * = 0 and sx = 0.5, left becomes 50. Near-zero factors are ignored, and a negative factor
     * flips the edges, which normalizeBounds then reorders.
     */
    override fun scaleFrom(anchor: PointF, sx: Float, sy: Float) {
        if (Math.abs(0.0f - sx) < 1.0e-4f) return
        if (Math.abs(0.0f - sy) < 1.0e-4f) return

        left = anchor.x + (left - anchor.x) * sx
        top = anchor.y + (top - anchor.y) * sy

        right = anchor.x + (right - anchor.x) * sx
        bottom = anchor.y + (bottom - anchor.y) * sy

        normalizeBounds()
    }

    /**
     * Shifting both edges by the same amount keeps the size and order, so no normalization is
     * needed.
     */
    override fun moveBy(dx: Float, dy: Float) {
        left += dx
        right += dx

        top += dy
        bottom += dy
    }

    /**
     * A box whose width or height is under 1e-4 in magnitude is treated as invalid.
     */
    override fun isValid(): Boolean {
        if (abs(0.0f - (right - left)) < 1.0e-4f) return false
        if (abs(0.0f - (bottom - top)) < 1.0e-4f) return false
        return true
    }

    /**
     * Expanded again on every access, so placeholder values are current each time draw rebuilds
     * the layout.
     */
    val textValue: String get() = PlaceholderSpecs.instance.expand(text)

    private fun normalizeBounds() {
        if (left > right) {
            val t = right; right = left; left = t
        }
        if (top > bottom) {
            val t = bottom; bottom = top; top = t
        }
    }


    /**
     * Sizes the box to the measured text plus padding on each side, with the touch point at the
     * textBasis anchor. For example, with horizontal bias 0.5, width 40, padding 2 and touch x
     * 100: left = 78 and right = 122.
     */
    fun layoutText(
        touchPoint: PointF,
        contentWidthPx: Float,
        paddingPx: Float
    ) {
        val bounds = layout.measureBounds(
            contentWidthPx,
            fontSize
        )

        left = touchPoint.x - bounds.width() * Alignment.values()[textBasis].horizontalBias - paddingPx
        top = touchPoint.y - bounds.height() * Alignment.values()[textBasis].verticalBias - paddingPx

        right = left + bounds.width() + 2 * paddingPx
        bottom = top + bounds.height() + 2 * paddingPx

        normalizeBounds()
    }

    /**
     * Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
     * agrees with Float.hashCode. layout is left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is TextShape)
                && left.compareTo(other.left) == 0
                && top.compareTo(other.top) == 0
                && right.compareTo(other.right) == 0
                && bottom.compareTo(other.bottom) == 0
                && text == other.text
                && textColor == other.textColor
                && backColor == other.backColor
                && fontSize.compareTo(other.fontSize) == 0
                && textAngle.compareTo(other.textAngle) == 0
                && textBasis == other.textBasis
                && underline == other.underline
    }

    /**
     * Combines the same fields equals compares, with 31 as the multiplier.
     */
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + textColor
        result = 31 * result + backColor
        result = 31 * result + fontSize.hashCode()
        result = 31 * result + textAngle.hashCode()
        result = 31 * result + textBasis
        result = 31 * result + (if (underline) 1 else 0)
        return result
    }

    /**
     * Field labels follow the serialized names.
     */
    override fun toString(): String {
        return "TextShape(left=$left, top=$top, right=$right, bottom=$bottom, text=$text, text_color=$textColor, back_color=$backColor, font_size=$fontSize, text_angle=$textAngle, text_basis=$textBasis, underline=$underline)"
    }

}
