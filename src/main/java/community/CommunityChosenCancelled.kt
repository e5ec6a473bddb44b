/*
 * One-argument dialog callback that sets the same three user properties from the profile. It logs
 * community_chosen_cancelled with the boost type and the community id, which is null when no
 * community was given, and then dismisses the bottom sheet.
 */
package community

import app.analytics2.Analytics
import de.tallator.bibflirt.models.ModelCommunity
import com.afollestad.materialdialogs.MaterialDialog as BaseDialog
import kotlin.jvm.internal.Lambda

class CommunityChosenCancelled(
    private val bottomSheet: CommunityChooserBottomSheet,
    private val dialog: BaseDialog,
    private val community: ModelCommunity?
) : Lambda<Unit>(1), (BaseDialog) -> Unit {

    /**
     * The dialog passed to invoke is ignored; the context comes from the constructor's dialog.
     */
    override fun invoke(it: BaseDialog) {
        Analytics.setUserProperty(bottomSheet.profile.age, "age")
        Analytics.setUserProperty(bottomSheet.profile.gender, "gender")
        Analytics.setUserProperty(bottomSheet.profile.country.name.orEmpty(), "country")
        Analytics.logEventWithPairs(
            context = dialog.context,
            eventName = "community_chosen_cancelled",
            "boost_type" to bottomSheet.boostType,
            "community" to community?.id,
        )
        bottomSheet.dismiss()
    }

}
