/*
 * Runs after a phone login: it starts a background upload of the last known location, requests the
 * profile for that location's coordinates, and on a first login stores flags and sends sign-up
 * events. It then saves the profile, updates discovery interest, finishes the login activity and
 * opens the next screen. The class is itself a suspending function of a coroutine scope, so it can
 * be passed where such a block is expected. Any failure before the next screen opens stops the
 * remaining steps and shows a toast.
 */
package app.listeners2

import androidx.lifecycle.lifecycleScope
import api.Locations
import api.Subscription
import app.analytics2.Analytics
import app.async.SendLocationsTask
import branch.BranchHelper
import app.core.AppScope
import app.core.ToastFactory
import app.core.UserProfileStore
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import timber.log.Timber
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FetchProfileDataJob(private val activity: PhoneLoginActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * The passed scope is ignored; all work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Coordinates stay null when no location is known
        val lng: Double?
        val lat: Double?

        val location = Locations.getLastLocation()
        if (location != null) {
            Timber.d("job SendLocationsTask.execute0")
            Timber.d("job SendLocationsTask.execute1")
            // The upload runs on the app-wide scope, so it can outlive the activity and does not
            // hold up the profile request; its failures never reach the catch below.
            AppScope.scope.launch(Dispatchers.IO) {
                SendLocationsTask.sendLocations()
            }
            lng = location.longitude
            lat = location.latitude
        } else {
            lng = null
            lat = null
        }

        try {
            // Both coordinates are null together when no location is known.
            val profile = MyRetrofit.api.getProfileAt(lat, lng)
            val pref = Subscription.forAll
            // A missing flag counts as a first login, so a fresh install takes this branch once;
            // the flag is then written as false.
            val firstLogin = pref.getBoolean("first_login", true)
            if (firstLogin) {
                val edit = pref.edit()
                edit.putBoolean("first_login", false)
                // The payment flag is set only when the config has a strategy named
                // "after_registration"; otherwise the stored value is left as it is.
                val paymentScreenStrategy = activity.config.payment_screen_strategies.find {
                    it.name == "after_registration" }
                if (paymentScreenStrategy != null) {
                    edit.putBoolean("payment_after_registration", true)
                }
                edit.apply()

                BranchHelper.getInstance(activity.applicationContext).onFirstLogin()
                Analytics.logEvent(activity, "first_login", null)
                Analytics.logEvent(activity, "sign_up", null)

                // This runs in the activity's lifecycle scope, so it is cancelled if the activity
                // is destroyed before the events are sent.
                activity.lifecycleScope.launch {
                    SendFirstLoginEventsJob(activity).run()
                }
            }

            PhoneLoginActivity.startTrackingAndLogin(activity)

            UserProfileStore.saveProfile(profile)

            Analytics.setUserId(profile.id.toString())
            Analytics.logEvent(activity, "user", "id" to profile.id)
            DiscoveryPrefsStore.updateInterest(profile)
            activity.finish()

            startNextActivity(
                activity,
                profile.confirmed,
                firstLogin
            )


        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine is not shown to the user as
            // an error.
            if (e is CancellationException) throw e
            // Any other failure from the request or the steps after it ends here. No profile is saved
            // and no next screen is started; a toast tells the user.
            Timber.e(e)
            ToastFactory.makeToast(1, e.localizedMessage).show()
        }
    }

    private fun startNextActivity(activity: PhoneLoginActivity, confirmed: Boolean, firstLogin: Boolean) {
        PhoneLoginActivity.startNextActivity(activity, confirmed, firstLogin)
    }
}
