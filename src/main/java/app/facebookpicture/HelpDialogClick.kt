/*
 * Click action that, only for the helpTV id, logs a gender-change help analytics event with the
 * profile and boost type. It then opens the FAQ help topic through the profile fragment's custom
 * tabs client.
 */
package app.facebookpicture

import app.analytics2.Analytics
import app.async.HelpTopic
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class HelpDialogClick(
    private val resId: Int, private val builder: GeneralDialogFragment.Builder,
    private val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        if (resId == R.id.helpTV) {
            Analytics.logProfileEvent(
                builder.context,
                "change_gender_help_initiated",
                fragment.profile,
                Pair("change_gender_help_source", "edit_profile_source"),
                Pair("boost_type", fragment.boostType)
            )
        }
        // Runs for every resId, not only helpTV.
        HelpTopic.Faq.open(fragment.requireActivity(), ProfileFragment.customTabsClient)
    }

}
