/*
 * Carries the result of registering a transaction: validity, optional reason, product,
 * transaction, amount and subscribed_until.
 */
package de.tallator.bibflirt.models.payment

data class ModelPaymentRegisterTransaction(
    val valid: Boolean = false,
    val reason: String? = null,
    val product: String? = null,
    val transaction: String? = null,
    val amount: Int = 0,
    val subscribed_until: Long = 0
)
