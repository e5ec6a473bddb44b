/*
 * Gson target for one winker entry; each property is bound to its JSON key through SerializedName.
 */
package de.tallator.bibflirt.ui.visitors.data.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so Kotlin nullability is not checked: a key missing for a
 * non-null type such as firstname or gender can still leave null there.
 */
@Keep
data class WinkerDto(
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("firstname")
    val firstname: String,
    @SerializedName("age")
    val age: Int,
    @SerializedName("bodyarts")
    val bodyarts: List<String>,
    @SerializedName("eyecolor")
    val eyecolor: String?,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("haircolor")
    val haircolor: String?,
    @SerializedName("info")
    val info: String?,
    @SerializedName("picture_blurred")
    val pictureBlurred: String?,
    @SerializedName("profile_picture")
    val profilePicture: String?,
    @SerializedName("sizeincm")
    val sizeincm: String?,
    @SerializedName("wink_timestamp")
    val winkTimestamp: Long?,
)
