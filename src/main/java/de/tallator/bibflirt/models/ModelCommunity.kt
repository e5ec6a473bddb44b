/*
 * Community entry with an optional check flag that can be parcelled between Android components.
 * The nullable check is written as a presence marker followed by its value, and Creator reads the
 * three strings and then that marker in the same order.
 */
package de.tallator.bibflirt.models

import android.os.Parcel
import android.os.Parcelable

data class ModelCommunity(
    val id: String,
    val community_name: String,
    val flag: String,
    var check: Boolean? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(community_name)
        out.writeString(flag)
        // A leading 0 marks a missing check, 1 is followed by its value.
        if (check == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (check == true) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<ModelCommunity> {
        override fun createFromParcel(parcel: Parcel): ModelCommunity {
            // Each readString result is asserted non-null, so a parcel holding a null string
            // throws here.
            return ModelCommunity(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ModelCommunity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelCommunity> = Creator()
    }
}
