package de.tallator.bibflirt.counters.models

import androidx.annotation.Keep

import j8.b_2

/**
 * Every field has a default, so a no-argument instance exists; isUnlimited defaults to false, not
 * null.
 */
@Keep
data class CounterRawEntity(
    @b_2("type") val type: String? = null,
    @b_2("value") val value: Int? = null,
    @b_2("limit") val limit: Int? = null,
    @b_2("resetTime") val resetTime: Long? = null,
    @b_2("resetInterval") val resetInterval: Long? = null,
    @b_2("isUnlimited") val isUnlimited: Boolean? = false
)
