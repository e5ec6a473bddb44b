package app.login.coroutines

import android.content.Intent
import android.view.View
import app.analytics2.Analytics
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.login.LoginOtherActivity

/**
 * Klasse für OnClickListener vom Login Others Button, also LoginOtherActivity startet als neue Activity
 *
 */

class OpenLoginOtherWithTrackingListener(val fragment: LoginFragment): (View) -> Unit {
    override fun invoke(it: View) {

        //track analytics event
        Analytics.logEvent(
            fragment.activity,
            "welcome_others",
            null)

        // Logs welcome_others first, then starts LoginOtherActivity from the host activity. This
        // throws if the fragment is detached.
        fragment.activity!!.startActivity(
            Intent(
                it.context,
                LoginOtherActivity::class.java
            )
        )

    }
}
