/*
 * On click, opens the legal link with code 1 through LegalLinks, using the fragment's activity and
 * the shared custom tabs session; the fragment must be attached.
 */
package settings.account

import android.view.View
import app.links.LegalLinks

class ImprintClickListener(private val fragment: AccountSettingsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    LegalLinks.open(1, fragment.activity!!, AccountSettingsFragment.customTabsSession)
  }
}
