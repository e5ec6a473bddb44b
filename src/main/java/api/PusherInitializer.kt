package api

import app.core.AppContextHolder
import app.core.BaseUrlProvider
import app.api.BaseWebservice
import de.tallator.bibflirt.models.ModelConfig

class PusherInitializer(val userId: Int, val config: ModelConfig) {
    suspend fun run() {
        val refreshToken = BaseWebservice(AppContextHolder.getApplication()).refreshAccessToken()
        val token = refreshToken.access_token
        // An already stored id wins; userId only fills a non-positive one. If it is still
        // non-positive, no client is created.
        if (PusherState.id <= 0)
            PusherState.id = userId
        if (PusherState.id <= 0) {
            df.a_2.a.c(null, RuntimeException("id is null"))
            return
        }
        val initialKey = config.pusher.key

        val headers = mapOf("id" to PusherState.id.toString())
        // The auth request carries the access token in its query string and the id as a header.
        val authorizer = g9.c_2(BaseUrlProvider.getBaseUrl() + "api2/pusher/auth?access_token=$token", g9.d_2(headers))
        val options = y8.d_2()
        options.g = authorizer
        options.d = true

        val client = y8.c_2(initialKey, options)
        client.a(PusherConnectionListener(), a9.b_2.CONNECTED)
        // The listener does nothing while PusherState.pusherClient is null.
        PusherState.pusherClient = client
    }
}
