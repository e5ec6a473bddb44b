/*
 * Dispatches clicks on the settings screen by view id. Each click either starts the account
 * settings or licences activity, or opens a help topic in SettingsFragment's shared custom-tabs
 * session.
 */
package app.profile.settings

import android.content.Intent
import android.view.View
import app.async.HelpTopic
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.ui.settings.LicensesActivity
import de.tallator.bibflirt.ui.settings.SettingsFragment

class SettingsClickRouter(
    val fragment: SettingsFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Ids not listed here are ignored; the help-topic branches throw if the fragment is no
        // longer attached to an activity.
        when (view.id) {
            R.id.accountSettingsBtn -> fragment.startActivity(
                    Intent(view.context, AccountSettingsActivity::class.java)
            )
            R.id.privacyBtn -> HelpTopic.Privacy.open(
                    fragment.activity!!, SettingsFragment.customTabsSession
            )
            R.id.imprintBtn -> HelpTopic.Imprint.open(
                    fragment.activity!!, SettingsFragment.customTabsSession
            )
            R.id.toolsBtn -> fragment.startActivity(
                    Intent(view.context, LicensesActivity::class.java)
            )
            R.id.termsBtn -> HelpTopic.Terms.open(
                    fragment.activity!!, SettingsFragment.customTabsSession
            )
        }
    }
}
