/*
 * Callback that asks the fragment to reload the shown profile.
 */
package oa

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class ProfileReloadAction(private val fragment: OtherProfileFragment) : () -> Unit {
	override fun invoke() {
		fragment.reloadProfile()
	}
}
