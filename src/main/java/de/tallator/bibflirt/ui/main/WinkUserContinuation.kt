/*
 * Sends a wink to the user of a hyperlocal dejavu entry and reacts to each outcome. Before the
 * request it passes a j_2 object to the adapter's missingDataFragment.P. If the server reports
 * failure, P receives a WinkRollback instead. Any exception is logged, shows a connectivity toast
 * and hands P a NotesMenuListener. On success it logs a winked analytics event and updates the
 * wink counters in preferences. Only when the response reports a match does it show a notification
 * and start MatchActivity.
 */
package de.tallator.bibflirt.ui.main

import app.analytics.AnalyticsDispatcher
import android.os.Bundle
import com.facebook.login.j_2
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.match.MatchActivity
import hints.ShowWinkHintAction
import pusher.AppConfig
import pusher.PusherNotifier
import scheduling.WinkRollback
import app.shake.NotesMenuListener
import timber.log.Timber
import toasts.Toaster
import app.util.AppContext
import app.util.AppScope

internal class WinkUserContinuation(
    private val dejavu: ModelHyperDejavu,
    private val adapter: DejavuAdapter,
    private val viewHolder: DejavuAdapter.ViewHolderDejavu
) {
    suspend operator fun invoke() {
        val userId = dejavu.user_id
        adapter.missingDataFragment.P(j_2(dejavu, adapter, 2))
        try {
            val api = MyRetrofit.instance.api()
            val response = api.winkAtUser(userId)
            // The destructuring is positional: it takes the first, fourth and fifth components and
            // ignores the second and third. Reordering the response's components would silently
            // change these values.
            val (success, _, _, match, matchId) = response
            if (!success) {
                adapter.missingDataFragment.P(WinkRollback(dejavu, adapter, 2))
                return
            }
            val bundle = Bundle()
            bundle.putString("for_gender", dejavu.gender)
            if (adapter.currentUser.hasId()) {
                bundle.putString("gender", adapter.currentUser.gender)
            }
            val base = viewHolder.item!!
            val hyperDejavu = base.dejavu!!
            // This reads the view holder's item, not the constructor's dejavu. A null item or
            // dejavu throws here, and the catch below handles it like a network error. The value
            // is "first" while show_new_until is still in the future, for example now plus 5000
            // ms, and "multiple" otherwise.
            bundle.putString("seen_times", if (hyperDejavu.show_new_until > System.currentTimeMillis()) "first" else "multiple")
            AnalyticsDispatcher.logEvent(adapter.mainActivity, "winked", bundle)
            val preferences = AppConfig.preferences()
            val editor = preferences.edit()
            // A missing count_winks key counts as 0, so the first wink stores 1. The second key
            // stores the current time in milliseconds.
            editor.putInt("count_winks", preferences.getInt("count_winks", 0) + 1)
            editor.putLong("count_no_winks_in_days", System.currentTimeMillis())
            editor.apply()
            // Analytics and counters are recorded for every successful wink, matched or not.
            if (!match) {
                return
            }
            val mainActivity = adapter.mainActivity
            PusherNotifier.show(mainActivity, 4)
            d.f_2.n(1000L)
            val mainActivity2 = adapter.mainActivity
            val userId2 = dejavu.user_id
            val profilePicture = dejavu.profile_picture
            val firstname = dejavu.firstname
            MatchActivity.start(mainActivity2, userId2, profilePicture, firstname, matchId.toInt())
            b2.a_2.C(AppScope.scope, null, 0, ShowWinkHintAction(null), 3, null)
        } catch (e: Exception) {
            Timber.e(e)
            val text = AppContext.get().resources.getText(R.string.misc_error_connectivity_none)
            Toaster.makeText(text, 1).show()
            adapter.missingDataFragment.P(NotesMenuListener(dejavu, adapter, 5))
        }
    }
}
