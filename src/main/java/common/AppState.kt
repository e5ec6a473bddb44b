package common

import app.core.PriceFormatter

/** State of the app session kept in the user preferences. */
object AppState {
    /** The redirect of the push that opened this session ("no_push_session" without one). */
    fun getStoredRedirect(): String = PriceFormatter().getPendingRedirect()
}
