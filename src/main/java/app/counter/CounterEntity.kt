/*
 * Gson-mapped counter record: each SerializedName key names its JSON field, and only resetTime may
 * be null.
 */
package app.counter

import com.google.gson.annotations.SerializedName

data class CounterEntity(
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("resetTime") val resetTime: Long?,
    @SerializedName("resetInterval") val resetInterval: Long,
    @SerializedName("isUnlimited") val isUnlimited: Boolean
)
