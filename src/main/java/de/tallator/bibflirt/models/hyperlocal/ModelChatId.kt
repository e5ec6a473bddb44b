/*
 * Holds a single chat id, zero by default.
 */
package de.tallator.bibflirt.models.hyperlocal

class ModelChatId (
        val chat_id: Int = 0
)
