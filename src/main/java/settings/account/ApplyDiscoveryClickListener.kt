/*
 * On any view click, opens the payment screen for the stored DiscoveryPreferencesActivity; the
 * clicked view itself is ignored.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class ApplyDiscoveryClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    DiscoveryPreferencesActivity.openPaymentScreen(activity)
  }
}
