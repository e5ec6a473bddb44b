/*
 * Handles the report/block popup for the fragment's profile. A report item opens the report dialog
 * for the dejavu's user id with the given reason, and a block item calls the fragment's block
 * action.
 */
package de.tallator.bibflirt.ui.profile.other

import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.ReportBlockPopUpMenu
import de.tallator.bibflirt.ui.dialogs.ReportDialogs
import io.realm.RealmObject

class ReportItemListener(private val fragment: OtherProfileFragment,
                                  private val reason: String) : ReportBlockPopUpMenu.Listener() {

    override fun onMenuItemSelected(itemId: Int) {
        // Only react while the dejavu passes the Realm check and the activity is still running.
        if (!RealmObject.isValid(fragment.dejavu ?: return)) return
        val activity = fragment.activity ?: return
        if (activity.isFinishing) return
        // Any other item id is ignored.
        when (itemId) {
            R.id.menu_item_report -> ReportDialogs.showReportUserDialog(
                fragment.activity!!,
                fragment.dejavu!!.user_id,
                reason,
                fragment.reportListener
            )
            R.id.menu_item_block -> fragment.blockUser()
        }
    }

}
