/*
 * Loads the match of the day behind a progress dialog. When the response's a.t is true, it sets
 * the fragment's matchOfTheDay, dejavu and userId, then calls onMatchOfTheDayLoaded. The finally
 * block dismisses the dialog; if dejavu is still null, it shows an error toast and finishes the
 * activity.
 */
package app.dm

import android.widget.Toast
import app.toast.Toasts
import app.util.AppContext
import app.core.dismissSafely
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class DirectMessageFetchMotd(private val fragment: DirectMessageFragment) {
    suspend operator fun invoke() {
        // Throws if the fragment is detached; this happens before the dialog is shown, so there is
        // nothing to dismiss.
        val context = fragment.context!!
        fragment.showProgressDialog(context, R.string.misc_loading)
        try {
            val api = MyRetrofit.service()
            val response = api.getMatchOfTheDay(0)
            if (response.a.t) {
                fragment.matchOfTheDay = response.b
                // dejavu and userId are both derived from matchOfTheDay, so it must be assigned
                // first.
                fragment.dejavu = ModelHyperDejavu(fragment.matchOfTheDay!!)
                fragment.userId = fragment.matchOfTheDay!!.user_id
                fragment.onMatchOfTheDayLoaded()
            }
        } finally {
            fragment.progressDialog.dismissSafely()
            // Exceptions are not caught, so they propagate after this cleanup; the check covers
            // both a false a.t and a failed call.
            if (fragment.dejavu == null) {
                val activity = fragment.activity
                Toasts.make(AppContext.get().resources.getText(R.string.misc_error), Toast.LENGTH_LONG).show()
                activity?.finish()
            }
        }
    }
}
