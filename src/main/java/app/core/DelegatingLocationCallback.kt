/*
 * Forwards location availability and location result events to another LocationCallback. This lets
 * the wrapper be registered with the location client while the target it passes events to may be
 * null.
 */
package app.core

import app.event.ImageLoaders
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class DelegatingLocationCallback(callback: LocationCallback?) : LocationCallback() {
    /**
     * The target is stored through the ImageLoaders.fragmentArgument delegate rather than a plain
     * field, so every read and write goes through it.
     */
    private var locationCallbackRef by ImageLoaders.fragmentArgument<LocationCallback?>()

    init {
        locationCallbackRef = callback
    }

    override fun onLocationAvailability(locationResult: LocationAvailability) {
        // While the held callback is null, events are dropped.
        locationCallbackRef?.onLocationAvailability(locationResult)
    }

    override fun onLocationResult(locationResult: LocationResult) {
        locationCallbackRef?.onLocationResult(locationResult)
    }
}
