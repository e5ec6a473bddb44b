/*
 * Reacts to package broadcasts naming this app. It starts location tracking when Google Play
 * services report SUCCESS, then gives Branch the user id as its identity. That second step runs
 * only if app prefs flag a logged-in user and the injected profile has an id.
 */
package de.tallator.bibflirt.receiver

import android.content.Context
import android.content.Intent
import api.Subscription
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.core.AppContextHolder
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.tracking.LocationTracker
import javax.inject.Inject
import receiver.HiltBroadcastReceiver
import timber.log.Timber

class PackageReplacedReceiver : HiltBroadcastReceiver() {

    @Inject
    lateinit var profile: ModelProfile

    override fun onReceive(context: Context, intent: Intent?) {
        // Runs before profile is read; profile is an @Inject lateinit property with no other
        // assignment here.
        super.onReceive(context, intent)

        val dataString = intent?.dataString

        // The data string has the form package:<name>. Matching uses contains, so any data string
        // that includes context.packageName passes.
        if (intent != null && dataString != null && dataString.contains(context.packageName)) {

            val pingResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (pingResult == ConnectionResult.SUCCESS) {
                LocationTracker.ServiceManager.getOrStart()
            } else {
                Timber.w("Google Play Services not ready, code:%s", pingResult)
            }

            // The id goes to Branch only for a logged-in user whose profile has an id. Unlike
            // BootReceiver, exceptions here are not caught.
            if (Subscription.getAppPrefs().getBoolean("LOGGEDINUSER", false)) {
                if (profile.hasId()) {
                    val branch = io.branch.referral.Branch.getAutoInstance(AppContextHolder.application)
                    branch.setIdentity(profile.id.toString())
                }
            }
        }
    }
}
