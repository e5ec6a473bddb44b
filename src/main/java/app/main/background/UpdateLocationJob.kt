/*
 * Refreshes the activity's last location and, when one is found, saves its coordinates to user
 * prefs and posts a NewLocationEvent.
 */
package app.main.background

import androidx.core.content.edit
import app.event.NewLocationEvent
import api.Locations
import api.Subscription
import de.tallator.bibflirt.ui.main.MainActivity
import timber.log.Timber
import org.greenrobot.eventbus.EventBus

class UpdateLocationJob(private val activity: MainActivity) {

    suspend fun run() {
        Timber.d("updateLocation")

        // A null result still overwrites the previous location, and then nothing is saved or
        // posted.
        activity.lastLocation = Locations.getCurrentLocation()
        activity.lastLocation?.let { location ->
            Subscription.getUserPrefs().edit {
                putFloat("last_latitude", location.latitude.toFloat())
                putFloat("last_longitude", location.longitude.toFloat())
            }

            EventBus.getDefault().post(NewLocationEvent(location))
        }
    }
}
