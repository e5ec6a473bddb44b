/*
 * Handles a click on the gender help control. It logs an analytics event tagged with the
 * edit-account source and the fragment's boost type, then shows a cancelable dialog with continue
 * and cancel buttons. What happens on continue is left to GenderHelpPositiveCallback, which
 * receives the builder and the fragment.
 */
package app.profile.settings

import android.view.View
import app.dialog.DialogShower
import app.analytics2.Analytics
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment

class GenderHelpClickHandler(private val fragment: AccountSettingsFragment2) : (View) -> Unit {

    override fun invoke(view: View) {
        Analytics.logProfileEvent(
            view.context,
            "change_gender_help_buttonclick",
            fragment.profile,
            "change_gender_help_source" to "edit_account_information",
            "boost_type" to fragment.boostType
        )
        // requireActivity throws if the fragment is not attached, so this must run while it is
        // attached.
        val builder = GeneralDialogFragment.Builder(fragment.requireActivity())
        builder.titleRes = R.string.gender
        builder.textRes = R.string.to_change_the_gender_ask_for_help
        builder.cancelable = true
        builder.positiveTextRes = R.string.misc_continue
        builder.negativeTextRes = android.R.string.cancel
        builder.onPositiveCallback = GenderHelpPositiveCallback(builder, fragment)
        val dialog = builder.build()
        val supportFragmentManager = builder.context.supportFragmentManager
        DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
    }
}
