package app.counter

import j8.b_2

/**
 * Each property maps to the key in its annotation; only resetTime is nullable.
 */
data class CounterEntity(
    @b_2("type") val type: String,
    @b_2("value") val value: Int,
    @b_2("limit") val limit: Int,
    @b_2("resetTime") val resetTime: Long?,
    @b_2("resetInterval") val resetInterval: Long,
    @b_2("isUnlimited") val isUnlimited: Boolean
)
