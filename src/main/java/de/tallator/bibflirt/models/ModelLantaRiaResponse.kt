/*
 * Holds a read-only error flag, reason text and chat number, which default to false, null and 0.
 */
package de.tallator.bibflirt.models

class ModelLantaRiaResponse {
    val error: Boolean = false
    val reason: String? = null
    val chat: Int = 0
}
