package core

import android.location.Location
import api.Locations

/** The device's last known location for stream requests (null without permission or fix). */
object LocationProvider {
    fun lastLocation(): Location? = Locations.getLastLocation()
}
