/*
 * Holds a note being composed (message, optional city, gender filter) and writes it to a Parcel in
 * the order message, city flag, city fields, gender. The city is preceded by an int flag so the
 * reader knows whether any city fields follow; createFromParcel checks that flag before handing
 * the parcel on to ModelCity's creator. Gender defaults to "both".
 */
package de.tallator.bibflirt.models

import android.os.Parcel
import android.os.Parcelable

class ModelNotePost(
    var message: String = "",
    var city: ModelCity? = null,
    var gender: String = "both"
) : Parcelable {

    override fun toString(): String {
        return "ModelNotePost(message='$message', city=$city, gender='$gender')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(message)
        if (city != null) {
            out.writeInt(1)
            // !! is needed because city is a mutable property, so the null check above does not
            // smart-cast it.
            city!!.writeToParcel(out, flags);
        } else {
            out.writeInt(0)
        }
        out.writeString(gender)
    }

    companion object {
        const val TAG = "ModelNotePost"

        @JvmField
        val CREATOR: Parcelable.Creator<ModelNotePost> =
            object : Parcelable.Creator<ModelNotePost> {
                override fun createFromParcel(parcel: Parcel): ModelNotePost {
                    return ModelNotePost(
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else ModelCity.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ModelNotePost?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
