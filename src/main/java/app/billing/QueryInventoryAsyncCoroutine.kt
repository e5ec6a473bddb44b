package app.billing

import android.os.RemoteException
import app.core.CrashlyticsLogger
import logging.AppLog
import de.tallator.bibflirt.iab.IabException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Queries the Inventory with inAppPurchases (Purchase) and, if supported, subscriptions (Purchase).
 * Only failures are reported here; on success the listener is called from the query itself.
 *
 * @param mSkuList String list of SKUs for which we want the details
 * @param detailsListener Whether the SKU details are queried as well
 * @param inventoryListener Callback with the result or null if you don't need the [Inventory]
 */
internal suspend fun BillingHelper.queryInventoryAsyncCoroutine(
  mSkuList: List<String>?, detailsListener: Boolean,
  inventoryListener: BillingHelper.InventoryListener?
) {
  CrashlyticsLogger.logIab(TAG, "queryInventoryAsync")
  if (mSkuList != null)
    AppLog.debug("queryInventoryAsync %s", mSkuList.joinToString())
  checkNotDisposed()
  checkSetupDone("queryInventory")

  val result = try {
    withContext(Dispatchers.IO) {
      CrashlyticsLogger.logIab(TAG, "queryInventory")
      AppLog.debug("queryInventory($detailsListener, $mSkuList, $inventoryListener)")
      // Checked again on the IO thread, since disposal or setup state can change before this block
      // starts.
      checkNotDisposed()
      checkSetupDone("queryInventory")
      try {
        val inv = Inventory()
        var r = queryPurchasesInternal(inv, ITEM_TYPE_INAPP)
        // Any non-OK step aborts the whole query, and items already gathered in inv are discarded.
        if (r != BILLING_RESPONSE_RESULT_OK) {
          throw IabException(r, "Error refreshing inventory (querying owned items).", null)
        }
        // If we need detail information, get it now for items
        if (detailsListener) {
          r = querySkuDetailsInternal(ITEM_TYPE_INAPP, inv, mSkuList, null)
          if (r != BILLING_RESPONSE_RESULT_OK) {
            throw IabException(r, "Error refreshing inventory (querying prices of items).", null)
          }
        }

        // Subscriptions are only queried if they are supported
        if (subscriptionsSupported) {
          r = queryPurchasesInternal(inv, ITEM_TYPE_SUBS)
          if (r != BILLING_RESPONSE_RESULT_OK) {
            throw IabException(r, "Error refreshing inventory (querying owned subscriptions).", null)
          }
          if (detailsListener) {
            r = querySkuDetailsInternal(ITEM_TYPE_SUBS, inv, mSkuList, null)
            if (r != BILLING_RESPONSE_RESULT_OK) {
              throw IabException(r, "Error refreshing inventory (querying prices of subscriptions).", null)
            }
          }
        }

        // Call OnQueryInventoryFinished Listener
        withContext(Dispatchers.Main.immediate) {
          // Listener errors are logged here. Otherwise they would reach the outer catch, and the
          // listener would be called again with a failure and a null inventory.
          try {
            AppLog.debug("onQueryInventoryFinished(OK, $inv)")
            inventoryListener?.onQueryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), inv)
          } catch (e: Exception) {
            AppLog.error(null, e)
          }
        }
        inv
      } catch (e: RemoteException) {
        AppLog.error(null, e)
        throw IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", null)
      } catch (e: JSONException) {
        AppLog.error(null, e)
        throw IabException(
          IABHELPER_BAD_RESPONSE,
          "Error parsing JSON response while refreshing inventory.", e
        )
      } catch (e: NullPointerException) {
        AppLog.error(null, e)
        throw IabException(-1008, "Error loading Google In app billing.", e)
      }
    }
    // Success ends here. The listener was already called inside the block, so the code below only
    // reports failures.
    return
  } catch (e: Exception) {
    // We have failed to retrieve the inventory, onQueryInventoryFinished
    if (e is IabException) {
      e.result
    } else {
      // Exceptions other than IabException become result 6 carrying their message.
      IabResult(6, e.message)
    }
  }
  // Call OnQueryInventoryFinished Listener
  if (!disposed) {
    inventoryListener?.let { l ->
      withContext(Dispatchers.Main.immediate) {
        l.onQueryFinished(result, null)
      }
    }
  }
}
