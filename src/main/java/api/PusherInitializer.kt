/*
 * Refreshes the access token, then builds and connects a Pusher client and publishes it in
 * PusherState.pusherClient, which PusherConnectionListener reads to subscribe channels. The
 * channel authorizer calls the backend's pusher auth endpoint with the fresh token in the query
 * and the user id in an "id" header.
 */
package api

import app.core.AppContextHolder
import app.core.BaseUrlProvider
import app.api.BaseWebservice
import de.tallator.bibflirt.models.ModelConfig
import timber.log.Timber

class PusherInitializer(val userId: Int, val config: ModelConfig) {
    suspend fun run() {
        val refreshToken = BaseWebservice(AppContextHolder.getApplication()).refreshAccessToken()
        val token = refreshToken.access_token
        // An id already in PusherState wins over userId. It is replaced only while zero or
        // negative, and the method stops if neither value is positive.
        if (PusherState.id <= 0)
            PusherState.id = userId
        if (PusherState.id <= 0) {
            Timber.e(RuntimeException("id is null"), null)
            return
        }
        val initialKey = config.pusher.key

        val headers = mapOf("id" to PusherState.id.toString())
        val authorizer = com.pusher.client.util.HttpChannelAuthorizer(BaseUrlProvider.getBaseUrl().toString() + "api2/pusher/auth?access_token=$token", com.pusher.client.util.UrlEncodedConnectionFactory(headers))
        val options = com.pusher.client.PusherOptions()
        options.setChannelAuthorizer(authorizer)
        options.setUseTLS(true)
        // Setting the "bibflirt.pusher.host" system property switches to that host, to the
        // "bibflirt.pusher.port" port (80 if absent), and turns TLS off.
        System.getProperty("bibflirt.pusher.host")?.let { options.setHost(it).setWsPort(Integer.getInteger("bibflirt.pusher.port", 80)).setUseTLS(false) }

        val client = com.pusher.client.Pusher(initialKey, options)
        // The listener is bound to the CONNECTED state only, and it does nothing until the client
        // is stored on the next line.
        client.connect(PusherConnectionListener(), com.pusher.client.connection.ConnectionState.CONNECTED)
        PusherState.pusherClient = client
    }
}
