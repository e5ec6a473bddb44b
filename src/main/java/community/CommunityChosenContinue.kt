/*
 * One-argument dialog callback that only records analytics. It sets the three user properties from
 * the profile and logs community_chosen_continue_to_confirm with the boost type and the possibly
 * null community id, taking its context from the constructor's dialog.
 */
package community

import app.analytics2.Analytics
import de.tallator.bibflirt.models.ModelCommunity
import com.afollestad.materialdialogs.MaterialDialog as BaseDialog
import kotlin.jvm.internal.Lambda

class CommunityChosenContinue(
    private val bottomSheet: CommunityChooserBottomSheet,
    private val dialog: BaseDialog,
    private val community: ModelCommunity?
) : Lambda<Unit>(1), (BaseDialog) -> Unit {

    override fun invoke(it: BaseDialog) {
        Analytics.setUserProperty(bottomSheet.profile.age, "age")
        Analytics.setUserProperty(bottomSheet.profile.gender, "gender")
        Analytics.setUserProperty(bottomSheet.profile.country.name.orEmpty(), "country")
        Analytics.logEventWithPairs(
            context = dialog.context,
            eventName = "community_chosen_continue_to_confirm",
            "boost_type" to bottomSheet.boostType,
            "community" to community?.id,
        )
    }

}
