/*
 * City model that is built from JSON through the app's Gson, passed between Android components as
 * a Parcelable, and converted into a profile residence. writeToParcel and Creator use the same
 * fixed field order, so the two must change together.
 */
package de.tallator.bibflirt.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonElement
import app.core.AppUtils

class ModelCity(
    val id: Int,
    val name: String?,
    val internationalname: String?,
    var longitude: Double,
    var latitude: Double,
    val locationid: String?
) : Parcelable {

    fun asResidence(): ModelProfile.Residence {
        // Prefers the international name. When that is null it falls back to name, which must then
        // be non-null, or a NullPointerException is thrown.
        return ModelProfile.Residence(id, internationalname ?: name!!)
    }

    override fun toString(): String {
        // Returns only the name and throws if it is null; toString2 gives the full field dump.
        return name!!
    }

    fun toString2(): String {
        return "ModelCity(id=$id, name=$name, internationalname=$internationalname, longitude=$longitude, " +
                "latitude=$latitude, locationid=$locationid)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(internationalname)
        out.writeDouble(longitude)
        out.writeDouble(latitude)
        out.writeString(locationid)
    }

    class Creator : Parcelable.Creator<ModelCity> {
        override fun createFromParcel(parcel: Parcel): ModelCity {
            // Reads back in write order: id, name, internationalname, longitude, latitude,
            // locationid.
            return ModelCity(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ModelCity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        fun createCityModelFromJSON(cityAsJSON: JsonElement): ModelCity {
            // Gson maps the JSON keys directly onto these property names.
            return AppUtils.getGson().fromJson(cityAsJSON, ModelCity::class.java)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ModelCity> = Creator()
    }
}
