/*
 * Models a coupon response: a required success flag plus nullable actions, dialog, redirect and
 * reason fields.
 */
package de.tallator.bibflirt.models

data class ModelCouponResponse(
    val success: Boolean,
    val actions: List<String>?,
    val dialog: Dialog?,
    val redirect: String?,
    val reason: String?
) {
    /**
     * Title is the only required field; image, text and button are nullable.
     */
    data class Dialog(
        val image: String?,
        val title: String,
        val text: String?,
        val button: String?
    )
}
