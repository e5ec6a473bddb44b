package app.login.coroutines

import android.view.View
import app.analytics2.Analytics

/**
 * Klasse für OnClickListener des Firstname EditText Objekt für das Analytics-Event completion_firstname
 *
 */

class FirstnameClickListener(val fragment: MissingDataFragment): (View) -> Unit {
    /**
     * Logs completion_firstname on every click of the first name field and does nothing else.
     */
    override fun invoke(it: View) {
        Analytics.logEvent(
            fragment.activity,
            "completion_firstname",
            null)
    }
}
