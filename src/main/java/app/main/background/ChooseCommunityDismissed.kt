/*
 * A callable with no arguments that copies age, gender and country from the activity's profile
 * into analytics user properties, then logs the choose_community_popup_dismissed event tagged with
 * the boost type, using the dialog builder's context.
 */
package app.main.background

import app.analytics2.Analytics
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.MainActivity

class ChooseCommunityDismissed(
    private val activity: MainActivity,
    private val listener: GeneralDialogFragment.Builder,
    private val boostType: String
) : Function0<Unit> {

    override operator fun invoke() {
        with(Analytics) {
            setUserProperty(activity.profile.age, "age")
            setUserProperty(activity.profile.gender, "gender")
            // A null country name is sent as an empty string.
            setUserProperty(activity.profile.country.name ?: "", "country")

            logEventWithParams(
                listener.context, "choose_community_popup_dismissed",
                "boost_type" to boostType
            )
        }
    }
}
