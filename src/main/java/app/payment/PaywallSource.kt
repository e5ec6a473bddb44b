/*
 * Six constants that carry no data beyond their names and ordinals.
 */
package app.payment

enum class PaywallSource {
    GENERAL, MESSAGES, VISITORS, WINKS, CRUSHES, AREA_REVEAL
}
