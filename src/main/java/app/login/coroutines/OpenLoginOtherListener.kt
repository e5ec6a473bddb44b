/*
 * Click handler that logs the welcome_others analytics event, then opens LoginOtherActivity.
 */
package app.login.coroutines

import android.content.Intent
import android.view.View
import app.analytics2.Analytics
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.login.LoginOtherActivity

/**
 * Klasse fuer OnClickListener, startet LoginOtherActivity
 *
 */

class OpenLoginOtherListener(val fragment: LoginFragment): (View) -> Unit {

    override fun invoke(it: View) {
        //track analytics event
        Analytics.logEvent(
            fragment.activity,
            "welcome_others",
            null)
        // The intent is built from the clicked view's context but started through the fragment, so
        // it needs the fragment to be attached.
        fragment.startActivity(
            Intent(
                it.context,
                LoginOtherActivity::class.java
            )
        )
    }
}
