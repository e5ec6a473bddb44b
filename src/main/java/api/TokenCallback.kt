/*
 * Hooks for the start, failure and end of a token request, where the error model may be null.
 */
package api

import de.tallator.bibflirt.models.ModelAccessTokenError

interface TokenCallback {
    fun onStart()
    fun onError(exception: TokenException, error: ModelAccessTokenError?)
    fun onFinish()
}
