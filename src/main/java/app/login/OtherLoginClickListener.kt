/*
 * Logs welcome_others and opens LoginOtherActivity through the fragment's startActivity, unlike
 * LoginOptionsClickListener, which goes through the activity and may first reveal the phone
 * button.
 */
package app.login

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsDispatcher
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.login.LoginOtherActivity

class OtherLoginClickListener(private val fragment: LoginFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        AnalyticsDispatcher.logEvent(fragment.activity, "welcome_others", null)
        fragment.startActivity(Intent(view.context, LoginOtherActivity::class.java))
    }
}
