/*
 * Read-only holder pairing a chat number with an error flag, defaulting to 0 and false.
 */
package de.tallator.bibflirt.models.hyperlocal

class ModelNoteChatId(
    val chat: Int = 0,
    val error: Boolean = false
)
