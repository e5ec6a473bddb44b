/*
 * On click, starts OfferActivity for a result, passing the fragment, a null argument and the tag
 * "logout"; nothing in this listener ends the session itself.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.offer.OfferActivity

class LogoutClickListener(private val fragment: AccountSettingsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    OfferActivity.startActivityForResult(view.context, fragment, null, "logout")
  }
}
