package app.billing

import app.core.CrashlyticsLogger
import logging.AppLog
import com.android.billingclient.api.Purchase

/**
 * Consumes [purchase] while the helper is flagged as busy with "consume".
 * Returns the consume result, or -1011 if the helper got disposed in the meantime.
 */
internal class ConsumeAsyncInternal(private val helper: BillingHelper, private val purchase: Purchase) {

    suspend operator fun invoke(): IabResult {
        CrashlyticsLogger.logIab(helper.TAG, "consumeAsyncInternal")
        AppLog.debug("consumeAsyncInternal purchase:$purchase")
        helper.startAsync("consume")
        // finally clears the "consume" busy flag even if consumeInternal throws.
        val result = try {
            helper.consumeInternal(purchase)
        } finally {
            helper.endAsync("consume")
        }
        // Checked after consuming, so a finished consume still reports -1011 once disposed.
        return if (helper.disposed) {
            IabResult(-1011, null)
        } else {
            result
        }
    }
}
