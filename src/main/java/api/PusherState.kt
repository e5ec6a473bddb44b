package api

import z8.d_2
import z8.f_2

/**
 * Process-wide, mutable Pusher client and listeners, shared across callers.
 */
object PusherState {
    var channelListener: f_2? = null
    var connectionListener: d_2? = null
    var index: Int = 0
    var pusherClient: y8.c_2? = null
}
