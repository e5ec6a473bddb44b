/*
 * Gson model for a counters error response: a description, a reason and whether a limit was
 * reached, each null when missing.
 */
package de.tallator.bibflirt.counters.models

import io.realm.internal.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CountersErrorBody(
    @SerializedName("error_description") val errorDescription: String? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("limitReached") val limitReached: Boolean? = null
)
