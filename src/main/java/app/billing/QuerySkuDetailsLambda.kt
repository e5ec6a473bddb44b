/*
 * Hands a stored SkuDetailsResult's billing result and details list to an optional listener when
 * invoked; a null listener makes it return null instead of Unit.
 */
package app.billing

import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import kotlinx.coroutines.CoroutineScope

internal class QuerySkuDetailsLambda(private val listener: SkuDetailsResponseListener?, private val result: SkuDetailsResult) {
    suspend operator fun invoke(scope: CoroutineScope): Unit? {
        return listener?.onSkuDetailsResponse(result.billingResult, result.skuDetailsList)
    }
}
