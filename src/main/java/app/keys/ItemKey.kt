/*
 * As a data class, two keys are equal when key, name and index all match.
 */
package app.keys

import app.source.KeySource

data class ItemKey(
    val key: KeySource,
    val name: String?,
    val index: Int
) : BaseKey()
