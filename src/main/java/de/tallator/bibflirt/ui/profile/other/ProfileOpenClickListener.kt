/*
 * Click handler that starts ProfileActivity from the given fragment, which must be attached
 * because its activity is force-unwrapped.
 */
package de.tallator.bibflirt.ui.profile.other

import android.view.View
import de.tallator.bibflirt.ui.profile.my.ProfileActivity

internal class ProfileOpenClickListener(private val fragment: OtherProfileFragment) : (View) -> Unit {
    override fun invoke(v: View) {
       fragment.startActivity(
                ProfileActivity.createIntent(fragment.activity!!)
        )
    }
}
