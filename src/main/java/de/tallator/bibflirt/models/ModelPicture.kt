/*
 * Describes an uploaded picture by id, path and success flag, and can request its removal on the
 * server. The parcel order is id, path, then success as 1 or 0, and createFromParcel reads it back
 * in that order, treating any nonzero int as true.
 */
package de.tallator.bibflirt.models

import android.os.Parcel
import android.os.Parcelable

import app.core.AppScope

import de.tallator.bibflirt.network.MyRetrofit

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch

data class ModelPicture(
    val id: Int = 0,
    var path: String? = null,
    val success: Boolean = false
) : Parcelable {

    fun removePicture() {
        // Runs the request on the IO dispatcher in a shared scope; the call returns at once and
        // the caller neither waits nor gets a result.
        AppScope.scope.launch(Dispatchers.IO) {
            MyRetrofit.api.removePicture(id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(path)
        out.writeInt(if (success) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModelPicture> = object : Parcelable.Creator<ModelPicture> {
            override fun createFromParcel(parcel: Parcel): ModelPicture {
                return ModelPicture(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ModelPicture?> {
                return arrayOfNulls(size)
            }
        }
    }
}
