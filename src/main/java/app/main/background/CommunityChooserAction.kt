package app.main.background

import app.analytics2.Analytics
import community.CommunityChooserBottomSheet
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * Positive button of MainActivity's community popup: logs the choice to go on (with the user
 * properties, as the dismiss path does) and opens the community chooser bottom sheet.
 */
class CommunityChooserAction(
    private val activity: MainActivity,
    private val listener: GeneralDialogFragment.Builder,
    private val boostType: String
) : Function0<Unit> {

    override operator fun invoke() {
        with(Analytics) {
            setUserProperty(activity.profile.age, "age")
            setUserProperty(activity.profile.gender, "gender")
            setUserProperty(activity.profile.country.name ?: "", "country")
            logEvent(listener.context, "choose_community_popup_accepted", "boost_type" to boostType)
        }
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        val sheet = CommunityChooserBottomSheet()
        sheet.profile = activity.profile
        sheet.show(activity.supportFragmentManager, CommunityChooserBottomSheet::class.java.name)
    }
}
