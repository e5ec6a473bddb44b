/*
 * Click handler that sets the fragment's backClicked flag, then runs the host activity's back
 * navigation.
 */
package oa

import android.view.View
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class BackClickAction(private val fragment: OtherProfileFragment) :(View) -> Unit{
	override fun invoke(view: View) {
		fragment.backClicked = true
		
		fragment.activity!!.onBackPressed()
	}
}
