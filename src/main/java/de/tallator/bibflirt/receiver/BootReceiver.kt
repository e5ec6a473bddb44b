/*
 * For boot broadcasts, starts location tracking, but only if Google Play services report SUCCESS.
 * Any other result is logged as a warning, and an exception is logged instead of escaping
 * onReceive.
 */
package de.tallator.bibflirt.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import de.tallator.bibflirt.tracking.LocationTracker
import timber.log.Timber

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Timber.d("SpottedReceiver1 %s", action)

        // The contains test also admits other actions that include BOOT, such as
        // android.intent.action.LOCKED_BOOT_COMPLETED. A null action fails both tests.
        if (Intent.ACTION_BOOT_COMPLETED == action || action?.contains("BOOT") == true) {
            try {
                val pingResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                if (pingResult == ConnectionResult.SUCCESS) {
                    LocationTracker.ServiceManager.getOrStart()
                } else {
                    Timber.w("Google Play Services not ready, code:%s", pingResult)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
