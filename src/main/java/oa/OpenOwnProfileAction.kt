/*
 * Callback that opens ProfileActivity from the fragment's host activity through
 * ProfileActivity.createIntent.
 */
package oa

import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class OpenOwnProfileAction(private val fragment: OtherProfileFragment) : () -> Unit {
	override fun invoke() {
		fragment.startActivity(ProfileActivity.createIntent(fragment.activity!!))
	}
}
