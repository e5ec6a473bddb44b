/*
 * On click, opens the legal link with code 3 through LegalLinks, using the fragment's activity and
 * AccountSettingsFragment's shared custom tabs session.
 */
package settings.account

import android.view.View
import app.links.LegalLinks

class TermsClickListener(private val fragment: AccountSettingsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    LegalLinks.open(3, fragment.activity!!, AccountSettingsFragment.customTabsSession)
  }
}
