/*
 * Opens the Privacy help topic in AccountSettingsFragment's shared custom-tabs session; throws if
 * the fragment is detached.
 */
package app.profile.settings

import android.view.View
import app.async.HelpTopic

class PrivacyClick(val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        HelpTopic.Privacy.open(
            fragment.activity!!, AccountSettingsFragment.customTabsSession
        )
    }
}
