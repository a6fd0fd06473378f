/*
 * A float rectangle that can be serialized and also passed through a Parcel. It converts to RectF
 * and gives its center as a PointF. The Parcel form is four floats, and the write order and the
 * read order must match.
 */
package com.fenverex.reportphotobook

import android.graphics.PointF
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class DrawRect(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 0f,
    var bottom: Float = 0f
) : Parcelable {
    fun toRectF(): RectF = RectF(left, top, right, bottom)

    fun center(): PointF = PointF((left + right) * 0.5f, (top + bottom) * 0.5f)

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // The order here, left, top, right, bottom, must match the reads in createFromParcel.
        parcel.writeFloat(left)
        parcel.writeFloat(top)
        parcel.writeFloat(right)
        parcel.writeFloat(bottom)
    }

    override fun describeContents(): Int = 0

    class DrawRectCreator : Parcelable.Creator<DrawRect> {
        override fun createFromParcel(parcel: Parcel): DrawRect {
            // Builds an empty rectangle, then reads the four floats back in the order they were
            // written.
            return DrawRect().apply {
                left = parcel.readFloat()
                top = parcel.readFloat()
                right = parcel.readFloat()
                bottom = parcel.readFloat()
            }
        }

        override fun newArray(size: Int): Array<DrawRect?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawRect> = DrawRectCreator()
    }
}
