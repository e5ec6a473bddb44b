/*
 * Holds one match-of-the-day record and converts it to and from an Android Parcel so it can be
 * passed between components. writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order with the same types, or every later field is read wrongly. Booleans go
 * into the parcel as the ints 1 or 0 and are read back as true for any nonzero value.
 */
package de.tallator.bibflirt.models

import android.os.Parcel
import android.os.Parcelable

data class ModelMatchOfTheDay(
    val is_preview: Boolean,
    val teaser_text: String?,
    val user_id: Int,
    val firstname: String,
    val age: Int,
    val gender: String,
    val profile_picture: String?,
    val picture_blurred: String?,
    val created_at: Long,
    val reveal_time: Long,
    val valid_until: Long,
    var seen: Boolean,
    val free: Boolean,
    val match_reasons: List<String>?
) : Parcelable {
    /**
     * Difference of the two timestamps in their own unit, e.g. created_at 1000 and valid_until
     * 4000 give 3000.
     */
    val duration get() = valid_until - created_at
    /**
     * Prefixes the user id with fixed text, e.g. user_id 42 gives "djv:42".
     */
    val uri: String get() = "djv:$user_id"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (is_preview) 1 else 0)
        out.writeString(teaser_text)
        out.writeInt(user_id)
        out.writeString(firstname)
        out.writeInt(age)
        out.writeString(gender)
        out.writeString(profile_picture)
        out.writeString(picture_blurred)
        out.writeLong(created_at)
        out.writeLong(reveal_time)
        out.writeLong(valid_until)
        out.writeInt(if (seen) 1 else 0)
        out.writeInt(if (free) 1 else 0)
        // A null list is written as length -1, which createStringArrayList reads back as null.
        out.writeStringList(match_reasons)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelMatchOfTheDay> =
            object : Parcelable.Creator<ModelMatchOfTheDay> {
                override fun createFromParcel(parcel: Parcel): ModelMatchOfTheDay {
                    // Reads in exactly the write order; firstname and gender use !!, so a null
                    // string there throws here.
                    return ModelMatchOfTheDay(
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.createStringArrayList()
                    )
                }

                override fun newArray(size: Int): Array<ModelMatchOfTheDay?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
