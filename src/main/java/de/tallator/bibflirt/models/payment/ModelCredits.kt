/*
 * Holds message prices, a credit balance, free-reply counts and a subscription end time.
 */
package de.tallator.bibflirt.models.payment

data class ModelCredits(
    val direct_message_price: Int = 0,
    var message_reply_price: Int = 0,
    var balance: Int = 0,
    var free_replies: Int = 0,
    var free_replies_total: Int = 0,
    var subscribed_until: Long = 0
) {
    /**
     * subscribed_until is in seconds, so it is scaled to milliseconds before comparing with the
     * clock.
     */
    val isSubscribed: Boolean
        get() = subscribed_until * 1000 >= System.currentTimeMillis()
}
