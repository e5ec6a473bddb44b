/*
 * Callback with no arguments run on confirmation. It sets the age, gender and country user
 * properties and logs community_chosen_confirmed with the boost type and community id. Then it has
 * the bottom sheet's view model store the community id.
 */
package community

import app.analytics2.Analytics
import app.dialogs.ConfirmCommunityDialog
import de.tallator.bibflirt.models.ModelCommunity
import kotlin.jvm.internal.Lambda

class CommunityChosenConfirm(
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
            eventName = "community_chosen_confirmed",
            "boost_type" to bottomSheet.boostType,
            "community" to community.id,
        )
        // Storing happens last, after the analytics calls.
        bottomSheet.viewModel.storeChosenCommunityId(community.id)
    }

}
