/*
 * Chains token retrieval into login: a received token is submitted as access_token to the owner.
 * Errors go to the owner's callback without the error body.
 */
package app.api

import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError

internal class TokenResultHandler(val owner: LoginService) : TokenListener {

    override fun onToken(token: ModelAccessToken) {
        val params = mapOf("access_token" to token.access_token)
        owner.submitLogin(params)
    }

    override fun onError(kind: AuthErrorKind, error: ModelAccessTokenError?) {
        owner.callback.onError(kind, null)
    }

    override fun onStart() {}
    override fun onFinish() {}
}
