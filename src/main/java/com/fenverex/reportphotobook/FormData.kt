/*
 * A form record holding a name, note, script and option text, a numeric type and three timestamps.
 * kotlinx.serialization can serialize it, and Android Parcels can carry it. writeToParcel writes
 * the eight fields in a fixed order, and Creator.createFromParcel reads them back in that same
 * order. equals and hashCode both use all eight fields, while toString gives only the name.
 */
package com.fenverex.reportphotobook

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class FormData(
    var name: String  = "",
    var note: String  = "",
    var script: String = "",
    var option: String = "",
    var type: Long = 0,
    var createDate: Long = 0,
    var modifyDate: Long = 0,
    var eraseDate: Long = 0
) : Parcelable {

    /**
     * Returns only the name, so two forms that differ elsewhere but share a name print the same.
     */
    override fun toString(): String {
        return name
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly, because
     * the Parcel stores values without field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(note)
        parcel.writeString(script)
        parcel.writeString(option)
        parcel.writeLong(type)
        parcel.writeLong(createDate)
        parcel.writeLong(modifyDate)
        parcel.writeLong(eraseDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormData) return false

        return (name == other.name) && (note == other.note) &&
                (script == other.script) &&
                (option == other.option) &&
                (type == other.type) &&
                (createDate == other.createDate) &&
                (modifyDate == other.modifyDate) &&
                (eraseDate == other.eraseDate)
    }

    /**
     * Mixes all eight fields with the multiplier 31, so objects that are equal under equals get
     * equal hashes. Because every field is var, changing one after the object is put in a hash set
     * or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + note.hashCode()
        result = 31 * result + script.hashCode()
        result = 31 * result + option.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createDate.hashCode()
        result = 31 * result + modifyDate.hashCode()
        result = 31 * result + eraseDate.hashCode()
        return result
    }

    class Creator : Parcelable.Creator<FormData> {
        override fun createFromParcel(parcel: Parcel): FormData {
            // The !! makes this throw if a null string arrives, which cannot come from
            // writeToParcel since every String property is non-null.
            return FormData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<FormData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
