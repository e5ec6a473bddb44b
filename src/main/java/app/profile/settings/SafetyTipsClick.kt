/*
 * Opens the SafetyTips help topic in AccountSettingsFragment's shared custom-tabs session; throws
 * if the fragment is detached from its activity.
 */
package app.profile.settings

import android.view.View
import app.async.HelpTopic

class SafetyTipsClick(val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        HelpTopic.SafetyTips.open(
            fragment.activity!!, AccountSettingsFragment.customTabsSession
        )
    }
}
