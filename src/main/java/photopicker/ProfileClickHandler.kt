/*
 * Saves the fragment's profile whenever a clicked view invokes this handler.
 */
package photopicker

import android.view.View
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

internal class ProfileClickHandler(private val fragment: ProfileFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    fragment.saveProfile()
  }
}
