/*
 * Builds an Inventory by querying owned in-app items and, when asked, their details, then doing
 * the same for subscriptions if the helper supports them. Each query returns an int code, and any
 * nonzero code stops the work with an IabException carrying that code. RemoteException,
 * JSONException and NullPointerException from the queries become IabException codes -1001, -1002
 * and -1008. On success the optional listener gets a code-0 result and the inventory is also
 * returned.
 */
package app.iab

import android.os.RemoteException
import app.iab.IabHelper.QueryInventoryListener
import app.util.CrashLogger
import de.tallator.bibflirt.iab.IabException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import timber.log.Timber

@Throws(IabException::class)
suspend fun IabHelper.queryInventoryLambda(
        querySkuDetails: Boolean,
        moreItemSkus: List<String>?,
        listener: QueryInventoryListener?
): Inventory {
    CrashLogger.logIab(tag, "queryInventory")
    Timber.d("queryInventory($querySkuDetails, $moreItemSkus, $listener)")
    // Both checks run before any query, so no inventory is built on a disposed or unset helper.
    checkNotDisposed()
    checkSetupDone("queryInventory")
    try {
        val inv = Inventory()
        // Every query below fills this one inv, so owned items and details for both types end up
        // together.
        var r = queryPurchasesInternal(inv, "inapp")
        if (r != 0) {
            throw IabException(r, "Error refreshing inventory (querying owned items).", null)
        }
        if (querySkuDetails) {
            r = querySkuDetails("inapp", inv, moreItemSkus, null)
            if (r != 0) {
                throw IabException(
                        r, "Error refreshing inventory (querying prices of items).", null
                )
            }
        }

        // if subscriptions are supported, then also query for subscriptions
        if (subscriptionsSupported) {
            // Subscriptions repeat the in-app steps with "subs", so a failure here aborts even
            // though in-app data was already gathered.
            r = queryPurchasesInternal(inv, "subs")
            if (r != 0) {
                throw IabException(
                        r,
                        "Error refreshing inventory (querying owned subscriptions).",
                        null
                )
            }
            if (querySkuDetails) {
                r = querySkuDetails("subs", inv, moreItemSkus, null)
                if (r != 0) {
                    throw IabException(
                            r,
                            "Error refreshing inventory (querying prices of subscriptions).",
                            null
                    )
                }
            }
        }
            // Main.immediate skips the dispatch when already on the main thread; a listener
            // exception is only logged, so inv is still returned.
            withContext(Dispatchers.Main.immediate) {
                try {
                    Timber.d("onQueryInventoryFinished(OK, $inv)")
                    listener?.onQueryInventoryFinished(IabResult(0, null), inv)
                } catch (ex: Exception) {
                    Timber.e(ex)
                }
            }
        return inv
    } catch (e: RemoteException) {
        Timber.e(e)
        throw IabException(
                -1001,
                "Remote exception while refreshing inventory.",
                null
        )
    } catch (e: JSONException) {
        Timber.e(e)
        throw IabException(
                -1002,
                "Error parsing JSON response while refreshing inventory.",
                e
        )
    } catch (e: NullPointerException) {
        Timber.e(e)
        throw IabException(
                -1008,
                "Error loading Google In app billing.",
                e
        )
    }
}
