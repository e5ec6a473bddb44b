/*
 * Callback with no arguments that refreshes the age, gender and country user properties from the
 * bottom sheet's profile. It then logs community_chosen_cancel_initiated with the boost type and
 * community id, using the builder's activity as context.
 */
package community

import app.analytics2.Analytics
import app.dialogs.ConfirmCommunityDialog
import de.tallator.bibflirt.models.ModelCommunity
import kotlin.jvm.internal.Lambda

class CommunityChosenCancelInitiated(
    private val bottomSheet: CommunityChooserBottomSheet,
    private val builder: ConfirmCommunityDialog.Builder,
    private val community: ModelCommunity
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        Analytics.setUserProperty(bottomSheet.profile.age, "age")
        Analytics.setUserProperty(bottomSheet.profile.gender, "gender")
        Analytics.setUserProperty(bottomSheet.profile.country.name.orEmpty(), "country")
        Analytics.logEventWithPairs(
            context = builder.activity,
            eventName = "community_chosen_cancel_initiated",
            "boost_type" to bottomSheet.boostType,
            "community" to community.id,
        )
    }

}
