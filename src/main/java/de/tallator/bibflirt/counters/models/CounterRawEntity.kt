/*
 * Plain Gson model for one counter as received in JSON, with every field optional so that a
 * missing key becomes null, or false for isUnlimited.
 */
package de.tallator.bibflirt.counters.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CounterRawEntity(
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: Int? = null,
    @SerializedName("limit") val limit: Int? = null,
    @SerializedName("resetTime") val resetTime: Long? = null,
    @SerializedName("resetInterval") val resetInterval: Long? = null,
    @SerializedName("isUnlimited") val isUnlimited: Boolean? = false
)
