/*
 * Holds one project's name, note, item script and three timestamps, and lets it travel in a
 * Parcel. loadItems decodes projectScript as a JSON list of ItemData. writeToParcel and
 * createFromParcel must keep one field order: three strings, then three longs.
 */
package app.project

import android.os.Parcel
import android.os.Parcelable
import com.fenverex.reportphotobook.ItemData
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

data class ProjectData(var projectName: String,
                       var note: String,
                       var projectScript: String,
                       var createDate : Long,
                       var modifyDate : Long,
                       var eraseDate: Long) : Parcelable {

    fun loadItems() : ArrayList<ItemData> {
        val result = ArrayList<ItemData>()

        try {
            val jsonStr = projectScript

            for (item in Json.decodeFromString(ListSerializer(ItemData.serializer()), jsonStr)) {
                result.add(item)
            }
        }
        catch (e: Exception) {
        }
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.projectName)
        parcel.writeString(this.note)
        parcel.writeString(this.projectScript)
        parcel.writeLong(this.createDate)
        parcel.writeLong(this.modifyDate)
        parcel.writeLong(this.eraseDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProjectData> {
        /**
         * Reads must follow the exact order of writeToParcel. The non-null assertions hold because
         * all three string fields are non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): ProjectData {
            return ProjectData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong())
        }

        override fun newArray(size: Int): Array<ProjectData?> {
            return arrayOfNulls(size)
        }
    }
}
