/*
 * Holds one item's text fields, image name and trimming center and scale, and makes it both
 * serializable through kotlinx.serialization and passable through Android Parcels. The CREATOR
 * rebuilds an item by reading the values in the order writeToParcel writes them: four strings,
 * then three floats.
 */
package com.fenverex.reportphotobook

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class ItemData(
        var title: String = "",
        var note: String = "",
        var imageName: String = "",
        var option: String = "",
        var trimmingCenterX: Float = 0.5f,
        var trimmingCenterY: Float = 0.5f,
        var trimmingScale: Float = 1.0f
        ) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ItemData> {
        override fun createFromParcel(parcel: Parcel): ItemData {
            // Reads must follow writeToParcel's order exactly; the !! throws if a string slot held
            // null.
            val title = parcel.readString()!!
            val note = parcel.readString()!!
            val imageName = parcel.readString()!!
            val option = parcel.readString()!!
            val trimmingCenterX = parcel.readFloat()
            val trimmingCenterY = parcel.readFloat()
            val trimmingScale = parcel.readFloat()
            return ItemData(title, note, imageName, option, trimmingCenterX, trimmingCenterY, trimmingScale)
        }

        override fun newArray(size: Int): Array<ItemData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(note)
        parcel.writeString(imageName)
        parcel.writeString(option)
        // Defaults of 0.5, 0.5 and 1.0 apply only to items built without arguments, never to
        // parcelled copies.
        parcel.writeFloat(trimmingCenterX)
        parcel.writeFloat(trimmingCenterY)
        parcel.writeFloat(trimmingScale)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
