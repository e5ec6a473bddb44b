/*
 * Holds a direct-message answer: a chat number starting at zero and an optional reason.
 */
package de.tallator.bibflirt.models.payment

class ModelDirectMsgAnswer {
    var chat: Int = 0
    var reason: String? = null
}
