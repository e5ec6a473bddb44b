/*
 * Domain counterpart of WinkerDto with the same fields reordered; userId and winkTimestamp are
 * var, so they can change after construction.
 */
package de.tallator.bibflirt.ui.visitors.domain.model

import androidx.annotation.Keep

@Keep
data class BriteDorModel(
    var userId: Int,
    val firstname: String,
    val age: Int,
    val sizeincm: String?,
    val eyecolor: String?,
    val haircolor: String?,
    val gender: String,
    val bodyarts: List<String>,
    val info: String?,
    val profilePicture: String?,
    val pictureBlurred: String?,
    var winkTimestamp: Long?,
)
