/*
 * Winks at a dejavu user. It marks the user winked locally before the request and then updates the
 * local state from the server's reply. A non-mutual wink only applies a DejavuUpdateTransaction. A
 * mutual wink logs analytics, updates wink counters in prefs, may open the match screen and
 * refreshes BoostStatus. Any exception shows a connectivity toast and runs a
 * DejavuErrorTransaction.
 */
package de.tallator.bibflirt.ui.main

import app.analytics2.Analytics
import android.content.SharedPreferences
import android.os.Bundle
import api.Subscription
import api.postMatchCoroutine
import app.core.AppContextHolder
import app.core.AppScope
import app.core.ToastFactory
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.counters.models.CountersErrorBody
import de.tallator.bibflirt.models.ModelWinkUser
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.match.MatchActivity
import app.event.ImageLoaders
import event.addOneWinkCoroutine
import app.core.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import sensor.DejavuUpdateTransaction
import io.realm.Realm
import io.realm.RealmObject
import transactions.DejavuErrorTransaction

internal suspend fun winkUserCoroutine(
    dejavu: ModelHyperDejavu,
    adapter: DejavuAdapter,
    viewHolder: DejavuAdapter.ViewHolderDejavu
) {
    val userId: Int = dejavu.user_id
    // executeTransaction runs synchronously, so the winked flag is written before postWink is
    // sent.
    adapter.realm2.executeTransaction(Realm.Transaction {
        // Marked winked only while the object is still valid; otherwise an error toast is shown.
        if (RealmObject.isValid(dejavu)) dejavu.winked = true else adapter.showErrorToast()
    })

    try {
        val result = MyRetrofit.api.postWink(userId)
        if (!result.isSuccessful) {
            val errorCode: Int = result.code()
            // Only 403 and 500 bodies are read as CountersErrorBody. If that body can't be read,
            // the exception reaches the catch below.
            if (errorCode == 403 || errorCode == 500) {
                val errorBody = AppUtils.getGson().fromJson(
                    result.errorBody()?.string(),
                    CountersErrorBody::class.java
                ) as CountersErrorBody
                // Only an explicit true triggers the paywall; null or false skips it.
                if (errorBody.limitReached == true) {
                    BoostStatus.onCountersLimitReached()
                    DejavuAdapter.showWinkPaywall(adapter)
                }
            }

            // This runs for every unsuccessful response, whether or not the paywall was shown.
            adapter.realm2.executeTransaction(DejavuUpdateTransaction(4, dejavu, adapter))
        } else {
            // Destructuring is positional: the first, fourth and fifth components of
            // ModelWinkUser.
            val (isMutual, _, _, showMatch, matchId) = result.body()!! as ModelWinkUser
            if (!isMutual) {
                adapter.realm2.executeTransaction(DejavuUpdateTransaction(6, dejavu, adapter))
            } else {
                val params = Bundle()
                params.putString("for_gender", dejavu.gender)
                if (adapter.profile.hasId()) {
                    params.putString("gender", adapter.profile.gender)
                }

                // The age of the entry comes from viewHolder.base, not from the dejavu parameter.
                // For example, with show_new_until one second ahead of now, this gives "first".
                params.putString(
                    "seen_times",
                    if (viewHolder.base!!.dejavu!!.show_new_until > System.currentTimeMillis()) "first" else "multiple"
                )
                Analytics.logEvent(adapter.activity, "winked", params)
                val userPrefs: SharedPreferences = Subscription.forUser

                val prefsEditor: SharedPreferences.Editor = userPrefs.edit()
                // Increments the stored wink count, for example from 2 to 3.
                // count_no_winks_in_days holds the current time in milliseconds.
                prefsEditor.putInt("count_winks", userPrefs.getInt("count_winks", 0) + 1)
                prefsEditor.putLong("count_no_winks_in_days", System.currentTimeMillis())
                prefsEditor.apply()
                if (showMatch) {
                    val activity = adapter.activity
                    // withContext suspends until postMatchCoroutine returns, so MatchActivity
                    // starts only after it finishes.
                    withContext(Dispatchers.IO) {
                        postMatchCoroutine(activity)
                    }
                    ImageLoaders.waitBeforeRetry(1000L)
                    MatchActivity.Launcher.start(
                        adapter.activity,
                        dejavu.user_id,
                        dejavu.profile_picture,
                        dejavu.firstname,
                        matchId.toInt()
                    )
                    // Launched in AppScope.scope without being joined, so this function doesn't
                    // wait for the wink counter update.
                    AppScope.scope.launch {
                        addOneWinkCoroutine()
                    }
                }

                // Runs for every mutual wink, whether or not the match screen was shown.
                BoostStatus.refresh()
                if (!BoostStatus.isAvailable(adapter.profile.hasOldSubscriptionBenefitsAvailable == true)) {
                    BoostStatus.markOldBenefitsSeen()
                }
            }
        }
    } catch (e: Exception) {
        AppLog.printer.error(null, e)
        val text = AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_none)
        ToastFactory.makeToast(1, text).show()
        // The error transaction is applied to the same dejavu that was marked winked above.
        adapter.realm2.executeTransaction(DejavuErrorTransaction(1, dejavu, adapter))
    }
}
