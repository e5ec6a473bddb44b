/*
 * Process-wide mutable holder for the Pusher client, its subscribed channels, an id and the
 * initialization job.
 */
package api

import com.pusher.client.channel.PresenceChannel
import com.pusher.client.channel.PrivateChannel

object PusherState {
    var channelListener: PrivateChannel? = null
    var connectionListener: PresenceChannel? = null
    var id: Int = 0
    var pusherClient: com.pusher.client.Pusher? = null
    var initJob: kotlinx.coroutines.Job? = null
}
