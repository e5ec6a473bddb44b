/*
 * Auth callback that also receives the parsed access token on success.
 */
package app.api

import de.tallator.bibflirt.models.ModelAccessToken

interface TokenListener : AuthCallback {
    fun onToken(token: ModelAccessToken)
}
