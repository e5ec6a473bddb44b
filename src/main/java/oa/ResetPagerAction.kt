/*
 * Callback that jumps the fragment's view pager back to its first page.
 */
package oa

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class ResetPagerAction(private val fragment: OtherProfileFragment) : () -> Unit {
	override fun invoke() {
		fragment.binding.viewPager.setCurrentItem(0)
	}
}
