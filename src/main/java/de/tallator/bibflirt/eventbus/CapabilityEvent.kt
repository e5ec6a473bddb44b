package de.tallator.bibflirt.eventbus

/** Location permission level the app has, as sent in the App-Capabilities header. */
enum class GPS { ALWAYS, WHEN_IN_USE, NEVER }

/**
 * Posted on the EventBus when the app's capabilities change (location permission, push); the
 * current values live in the companion and are read by HttpClients.HeaderInterceptor.
 */
class CapabilityEvent {
    companion object {
        @JvmStatic var gps: GPS? = null
        @JvmStatic var push: Boolean? = null
    }
}
