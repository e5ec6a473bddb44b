/*
 * Shows the report and block popup for the viewed user, or a loading toast if the user hasn't
 * loaded yet; a chosen item goes to MultiCallback with the fragment and the first name.
 */
package oa

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.dispatch.MultiCallback
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import toast.ToastHelper

class MoreMenuClickAction(private val fragment: OtherProfileFragment) : (View) -> Unit {
	
	override fun invoke(view: View) {
		val user = fragment.user
		if (user == null) {
			ToastHelper.show(R.string.misc_loading, "resources.getText(id)", 0)
			return
		}
		val user_firstname = user.firstname
		val menu = PopupMenu(fragment.activity!!, fragment.binding.menuIv)
		menu.menuInflater.inflate(R.menu.popup_other_profile, menu.menu)
		// Items 0 and 1 of popup_other_profile get titles with the first name inserted, so that
		// menu needs at least two items.
		menu.menu.getItem(0).title = fragment.context!!.resources.getString(R.string.misc_report_user, user_firstname)
		menu.menu.getItem(1).title = fragment.context!!.resources.getString(R.string.misc_block_user, user_firstname)
		menu.setOnMenuItemClickListener(MultiCallback(fragment, user_firstname, 6))
		menu.show()
	}
}
