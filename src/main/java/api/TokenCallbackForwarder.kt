/*
 * Routes the result of a token refresh back into a TokenWebservice. A received token is posted to
 * that service as its access_token parameter. Errors reach the service's callback without the
 * token error model, and start and finish events are ignored.
 */
package api

import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError

class TokenCallbackForwarder(private val tokenWebservice: TokenWebservice) : TokenListener {
    override fun onError(error: LoginError?, accessTokenError: ModelAccessTokenError?) {
        tokenWebservice.callback.onError(error, null)
    }

    override fun onStart() {

    }

    override fun onFinish() {

    }

    override fun onTokenReceived(accessToken: ModelAccessToken) {
        val parameters = mapOf(Pair("access_token", accessToken.access_token))
        tokenWebservice.post(parameters)
    }

}
