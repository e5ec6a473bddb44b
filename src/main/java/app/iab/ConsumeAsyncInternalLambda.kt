package app.iab

import app.util.CrashLogger
import n3.r_2
import timber.log.Timber

suspend fun IabHelper.consumeAsyncInternalLambda(
    purchase: r_2
): IabResult {
    CrashLogger.logIab(tag, "consumeAsyncInternal")
    Timber.d("consumeAsyncInternal purchase:$purchase")
    startAsyncOperation("consume")

    // a helper disposed while consuming reports an error instead of the result
    return try {
        val result = consumeInternal(purchase)
        result
    } finally {
        // Runs even when consumeInternal throws, so the "consume" operation is always closed
        // before the exception propagates.
        endAsyncOperation("consume")
    }.takeIf { !disposed } ?: IabResult(
        -1011,
        null // message,
    )
}
