package de.tallator.bibflirt

import org.junit.rules.ExternalResource
import stubs.backend.Backend
import stubs.pusher.PusherServer

/**
 * Starts the backend and Pusher stand-ins (stubs/) on free local ports for one test and points the
 * app at them through its settings (system properties read where the base URL and the Pusher
 * options are built).
 */
class StandIns : ExternalResource() {
    lateinit var backend: Backend
    lateinit var pusher: PusherServer

    override fun before() {
        backend = Backend.start(0)
        pusher = PusherServer.start(0)
        backend.setEventListener { channel, event, data -> pusher.trigger(channel, event, data) }
        System.setProperty("bibflirt.base.url", backend.baseUrl())
        System.setProperty("bibflirt.pusher.host", "127.0.0.1")
        System.setProperty("bibflirt.pusher.port", pusher.port().toString())
    }

    override fun after() {
        System.clearProperty("bibflirt.base.url")
        System.clearProperty("bibflirt.pusher.host")
        System.clearProperty("bibflirt.pusher.port")
        pusher.stop()
        backend.stop()
    }
}
