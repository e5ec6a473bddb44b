package de.tallator.bibflirt.ui.visitors.data.remote.dto

import androidx.annotation.Keep
import j8.b_2

/**
 * Seven fields are nullable, while userId, firstname, age, bodyarts and gender are declared
 * non-null, so code using them needs no null checks.
 */
@Keep
data class WinkerDto(
    @b_2("user_id")
    val userId: Int,
    @b_2("firstname")
    val firstname: String,
    @b_2("age")
    val age: Int,
    @b_2("bodyarts")
    val bodyarts: List<String>,
    @b_2("eyecolor")
    val eyecolor: String?,
    @b_2("gender")
    val gender: String,
    @b_2("haircolor")
    val haircolor: String?,
    @b_2("info")
    val info: String?,
    @b_2("picture_blurred")
    val pictureBlurred: String?,
    @b_2("profile_picture")
    val profilePicture: String?,
    @b_2("sizeincm")
    val sizeincm: String?,
    @b_2("wink_timestamp")
    val winkTimestamp: Long?,
)
