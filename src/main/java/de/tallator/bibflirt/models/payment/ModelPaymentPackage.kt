/*
 * Describes a purchasable package: server-style fields, a nested display payload, and mutable
 * fields for availability, Play Billing SKU details and a migration flag. The type field takes one
 * of the two companion constants.
 */
package de.tallator.bibflirt.models.payment

import com.android.billingclient.api.SkuDetails

data class ModelPaymentPackage(
    val identifier: String = "",
    val credits: Long? = 0,
    val duration: Int = 0,
    val duration_unit: String = "",
    val discount: Double = 0.0,
    val type: String = TYPE_CONSUMABLE,
    val payload: Payload = Payload(),
    var available: Boolean = false,
    var sku_details: SkuDetails? = null,
    var show_migration: Boolean = false,
) {
    companion object {
        const val TYPE_CONSUMABLE = "consumable"
        const val TYPE_SUBSCRIPTION = "subscription"
    }

    /**
     * Display data for a package; bubble, special and promotion are optional and null by default.
     */
    data class Payload(
        val order: Int = 0,
        val image: String = "",
        val description: String = "",
        val bubble: String? = null,
        val title: String = "",
        val special: String? = null,
        val promotion: String? = null
    )
}
