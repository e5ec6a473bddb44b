/*
 * Logs an analytics event for a Facebook tap on the alternative login screen, then hands the login
 * to the host callback.
 */
package de.tallator.bibflirt.ui.login

import android.view.View
import app.analytics2.Analytics

class LoginOtherFacebookClick(val fragment: LoginOtherFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        Analytics.logEvent(fragment.activity, "others_facebook", null)
        fragment.run {
            callback.onFacebookLogin()
        }
    }
}
