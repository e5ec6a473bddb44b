package app.profile.settings

import app.analytics2.Analytics
import app.async.HelpTopic
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment

/**
 * Continue in the gender-help dialog of the account screen: logs that help was asked for and opens
 * the FAQ, where changing the gender is explained.
 */
class GenderHelpPositiveCallback(
    private val builder: GeneralDialogFragment.Builder,
    private val fragment: AccountSettingsFragment2,
) : () -> Unit {
    override fun invoke() {
        Analytics.logProfileEvent(
            builder.context, "change_gender_help_initiated", fragment.profile,
            "change_gender_help_source" to "edit_account_information",
            "boost_type" to fragment.boostType
        )
        HelpTopic.Faq.open(builder.context, AccountSettingsFragment2.customTabsSession)
    }
}
