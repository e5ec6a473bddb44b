/*
 * Asks the server to add a dejavu for an item's user, and on every unsuccessful outcome rolls
 * local state back with a DejavuRealmTransaction on realm2. On success it updates BoostStatus,
 * then consumes the pending purchase if there is one, or stores the current time under "area" if
 * there is not. A refusal inside the response body is shown as a toast with the server's message.
 * For a 403 whose error body reports limitReached, it refreshes BoostStatus and opens the area
 * reveal paywall. Any thrown exception leads to the connectivity error toast.
 */
package app.main.background

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import api.Subscription
import app.async.ExceptionHandlers
import app.core.AppContextHolder
import app.core.ToastFactory
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.counters.models.CountersErrorBody
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.DejavuAdapter
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun DejavuAdapter.revealUser(item: ModelHyperDejavu, dejavu: ModelHyperItemBase) {
    try {
        val response = MyRetrofit.getApi().addDejavu(item.user_id)
        if (response.a.s) {
            // When response.a.s is true, a null b throws here and ends up in the catch as a
            // connectivity error.
            val (success, message) = response.b!!
            if (success) {
                BoostStatus.onRevealSuccess()
                if (BoostStatus.isActive()) {
                    BoostStatus.refresh()
                }
                if (purchase != null) {
                    Timber.d("iabHelper.consumeAsync")
                    // The purchase is copied into a local val so that the launched coroutine
                    // consumes this purchase even if the property changes later.
                    val purchaseToConsume = purchase!!
                    activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler){
                        consumeAsync(purchaseToConsume)
                    }
                } else {
                    // The current time in milliseconds is stored under "area" only when there is
                    // no purchase to consume.
                    Subscription.getUserPrefs().edit().putLong("area", System.currentTimeMillis()).apply()
                }
            } else {
                Timber.w(message)
                ToastFactory.makeToast(Toast.LENGTH_SHORT, message).show()
                // The same rollback runs on all three failure paths: a refusal in the body, a
                // non-success response and an exception.
                realm2.executeTransaction(DejavuRealmTransaction(this@revealUser, dejavu, item))
            }
        } else {
            if (response.a.g == 403) {
                val errorData = i8.j_2().e(CountersErrorBody::class.java, response.c?.n())
                // Comparing with true treats a null limitReached as false, so no paywall opens.
                if (errorData.limitReached == true) {
                    BoostStatus.refresh()
                    openAreaRevealPaywall(item.profile_picture, item.gender)
                }
            }

            // If c is null, this !! throws after any paywall has already opened, and the catch
            // then shows the connectivity toast and rolls back.
            Timber.w(response.c!!.n())
            realm2.executeTransaction(DejavuRealmTransaction(this@revealUser, dejavu, item))
        }
    } catch (e: Exception) {
        Timber.e(e)
        // Every exception shows the no-connectivity text, whatever actually caused it.
        ToastFactory.makeToast(Toast.LENGTH_LONG, AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_none)).show()
        realm2.executeTransaction(DejavuRealmTransaction(this@revealUser, dejavu, item))
    }
}
