/*
 * A TokenCallback that also receives the parsed access token on success.
 */
package api

import de.tallator.bibflirt.models.ModelAccessToken

interface TokenListener : TokenCallback {

    fun onTokenReceived(token: ModelAccessToken)

}
