package events

/**
 * Device state reported by the main screen: gpsstate 1 = location on, 3 = off; pushenabled =
 * notifications allowed. One shared instance, updated before each post.
 */
object DeviceStateEvent {
    @JvmField
    var gpsstate: Int = 0

    @JvmField
    var pushenabled: Boolean = true
}

/** Posted when the location settings were accepted (state 0). */
data class GPSState(val state: Int)

/** Asks the tracking code to send its cached locations. */
class TrackingCacheUpdateEvent
