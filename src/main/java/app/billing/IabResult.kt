/*
 * Wraps a billing response code in which zero means success; a blank message becomes
 * BillingHelper's description of the code, and any other message gets that description appended.
 */
package app.billing

class IabResult(@JvmField val response: Int, message: String?) {
    @JvmField
    val message: String =
        if (message.isNullOrBlank()) BillingHelper.describe(response) else "$message (response: ${BillingHelper.describe(response)})"

    @JvmField
    val success = response == 0

    @JvmField
    val failure = !success

    override fun toString(): String = "IabResult{mResponse=$response, mMessage='$message'}"
}
