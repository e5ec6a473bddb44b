/*
 * Request body wrapping one chat message, plus a nullable reason that starts out null.
 */
package de.tallator.bibflirt.models.chat

class ModelPostChat (
        val message: ModelChatMessage
) {
    val reason: String? = null
}
