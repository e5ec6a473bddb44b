/*
 * Wink response fields; all have defaults except chatid, which callers must supply.
 */
package de.tallator.bibflirt.models

data class ModelWinkUser(
    val success: Boolean = false,
    val user: Int = 0,
    val profilepicture: String? = null,
    val found: Boolean = false,
    val chatid: String,
    val alreadysent: Boolean = false,
)
