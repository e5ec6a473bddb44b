/*
 * Holds an access token with its lifetime and refresh data, and reports whether the token is
 * missing, expired or valid for AccessTokenManager.
 */
package de.tallator.bibflirt.models

import api.AccessTokenManager

class ModelAccessToken(
    val access_token: String? = null
) {
    var expires_in: Int = 0
        private set
    var token_type: String? = null
        private set
    var refresh_token: String? = null
    var scope: String? = null
        private set
    /**
     * Creation time in seconds since the epoch, defaulting to now, so it compares in the same unit
     * as expires_in.
     */
    var created_at: Long = System.currentTimeMillis() / 1000L

    /**
     * The token counts as dead 60 seconds before its nominal end. For example, created_at 1000 and
     * expires_in 3600 make it expired once the current second passes 4540.
     */
    private val isDead get() = (created_at + expires_in - 60) < (System.currentTimeMillis() / 1000L)

    val state: AccessTokenManager.TokenState
        get() {
            return when {
                // A missing token is reported before any expiry check.
                access_token == null -> AccessTokenManager.TokenState.NONEXISTENT
                isDead -> AccessTokenManager.TokenState.EXPIRED
                else -> AccessTokenManager.TokenState.VALID
            }
        }

    // Only the first 8 characters of each token are shown.
    override fun toString(): String {
        return "ModelAccessToken(access_token=${access_token?.substring(0, 8)}, expires_in=$expires_in, " +
                "token_type=$token_type, refresh_token=${refresh_token?.substring(0, 8)}, scope=$scope, " +
                "created_at=$created_at)"
    }
}
