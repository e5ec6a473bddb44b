/*
 * Lets a caller follow an authentication request: start, finish or failure.
 */
package app.api

import de.tallator.bibflirt.models.ModelAccessTokenError

interface AuthCallback {
    fun onStart()
    fun onFinish()
    fun onError(type: AuthErrorKind, error: ModelAccessTokenError?)
}
