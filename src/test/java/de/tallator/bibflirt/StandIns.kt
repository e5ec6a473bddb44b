package de.tallator.bibflirt

import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.RunListener
import stubs.backend.Backend
import stubs.backend.shareDropSetter
import stubs.backend.shareSubscriptionSetter
import stubs.pusher.PusherServer

/**
 * Starts the backend and Pusher stand-ins (stubs/) before the first test, outside Robolectric's
 * sandbox, on the local ports that the build reserved; the app finds them through its settings
 * (system properties bibflirt.base.url, bibflirt.pusher.host/port, set in surefire's argLine), so
 * they are in place before ApplicationMain starts. Registered as surefire's JUnit listener.
 */
class StandIns : RunListener() {
    private var backend: Backend? = null
    private var pusher: PusherServer? = null

    override fun testRunStarted(description: Description?) {
        val backend = Backend.start(Integer.getInteger("bibflirt.backend.port"))
        val pusher = PusherServer.start(Integer.getInteger("bibflirt.pusher.port"))
        backend.setEventListener { channel, event, data -> pusher.trigger(channel, event, data) }
        backend.shareSubscriptionSetter()
        backend.shareDropSetter()
        this.backend = backend
        this.pusher = pusher
    }

    override fun testRunFinished(result: Result?) {
        pusher?.stop()
        backend?.stop()
    }

    companion object {
        /** The backend stand-in's base URL, for a test's own set-up calls. */
        val baseUrl: String get() = System.getProperty("bibflirt.base.url")
    }
}
