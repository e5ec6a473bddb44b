/*
 * Gson target for one paged response, holding the page count and that page's winkers.
 */
package de.tallator.bibflirt.ui.visitors.data.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BriteDorResponse(
    @SerializedName("pages")
    val pages: Int,
    @SerializedName("winkers")
    val winkers: List<WinkerDto>
)
