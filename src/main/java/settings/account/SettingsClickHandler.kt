/*
 * Routes clicks on the settings screen by view id: two ids start activities, and three open legal
 * links through LegalLinks with SettingsFragment's custom tabs session.
 */
package settings.account

import android.content.Intent
import android.view.View
import app.links.LegalLinks
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.ui.settings.LicensesActivity
import de.tallator.bibflirt.ui.settings.SettingsFragment

class SettingsClickHandler(private val fragment: SettingsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    // Ids not listed here fall through, and the click does nothing.
    when (view.id) {
      R.id.accountSettingsBtn -> {
        fragment.startActivity(Intent(view.context, AccountSettingsActivity::class.java))
      }
      R.id.imprintBtn -> {
        // Passes the same code, 1, as ImprintClickListener; the terms and privacy branches match
        // TermsClickListener's 3 and PrivacyClickListener's 2, and all three need an attached
        // fragment.
        LegalLinks.open(1, fragment.activity!!, SettingsFragment.customTabsSession)
      }
      R.id.termsBtn -> {
        LegalLinks.open(3, fragment.activity!!, SettingsFragment.customTabsSession)
      }
      R.id.privacyBtn -> {
        LegalLinks.open(2, fragment.activity!!, SettingsFragment.customTabsSession)
      }
      R.id.toolsBtn -> {
        fragment.startActivity(Intent(view.context, LicensesActivity::class.java))
      }
    }
  }
}
