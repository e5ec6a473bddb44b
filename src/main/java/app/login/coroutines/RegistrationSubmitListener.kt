/*
 * Validates the missing-profile form. The name, habitation and birth date results go into three
 * fragment flags, and each failure sets an error on its input. When all three pass, it builds a
 * ModelPostProfile, launches updateProfileData, and stores the profile locally and in the
 * discovery preferences. Otherwise it logs completion_error, plus invalid_name and age_restricted
 * events where those checks failed.
 */
package app.login.coroutines

import android.view.View
import app.analytics2.Analytics
import app.async.ExceptionHandlers
import app.core.PriceFormatter
import app.core.InputValidators
import app.core.UserProfileStore
import app.core.viewLifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.utils.DiscoveryPrefs
import kotlinx.coroutines.launch

/**
 * Klasse für den OnClickListener, der die fehlenden Profildaten prüft
 * Aktualisiert Userprofil
 *
 */

class RegistrationSubmitListener(val fragment: MissingDataFragment): (View) -> Unit {
    override fun invoke(it: View) {
        val firstname: String = fragment.binding.firstnameInput.text.toString()
        // Only the stored profile name is trimmed. The name check below still sees the untrimmed
        // text.
        fragment.profile.firstname = firstname.trim()

        //fehler entfernen
        fragment.binding.firstnameInput.setText(firstname)
        val lhabitation: String = fragment.binding.habitationInput.text.toString()
        val firstnamed: String = fragment.binding.firstnameInput.text.toString()
        // The flags hold results as follows: isReadyForInput holds the habitation check,
        // isTrackingEnabled the birth date check, and isFirstLaunch the name check. All later
        // branches read them in these roles.
        fragment.isReadyForInput =
            InputValidators.isValidCity(
                lhabitation,
                fragment.context!!.resources.getString(R.string.fragment_registrationdata_hint_habitation)
            )
        fragment.isTrackingEnabled = InputValidators.isValidBirthDate(fragment.profile.birthdate)
        fragment.isFirstLaunch = InputValidators.isValidName(firstnamed)

        if (!fragment.isReadyForInput) {
            fragment.binding.habitationInput.error =
                fragment.context!!.resources.getString(R.string.misc_inputerror_habitation)
        }
        if (!fragment.isTrackingEnabled) {
            fragment.binding.birthdateInput.error = PriceFormatter.instance.getAppString(R.string.misc_inputerror_birthdate)
        }
        if (!fragment.isFirstLaunch) {
            fragment.binding.firstnameInput.error = fragment.context!!.resources.getString(R.string.fragment_registrationdata_hint_provide)
        }

        //alle 3 Inputs erfolgreich validiert
        if (fragment.isReadyForInput && fragment.isTrackingEnabled && fragment.isFirstLaunch) {

            //track analytics event completion_done
            Analytics.logEvent(
                fragment.activity,
                "completion_done",
                null)

            // completion_done is logged before this check, so it is sent even when nothing is
            // submitted.
            if (fragment.activity == null) return

            //Profil updaten
            val profile = fragment.profile
            // The birthdate is split into year, 1-based month and day; for example, 7 March 1995
            // gives Birthday(1995, 3, 7). A missing birthdate or residence becomes null.
            val gson = ModelPostProfile(
                firstname = profile.firstname,
                residence = profile.residence?.id,
                eyecolor = profile.eyecolor,
                haircolor = profile.haircolor,
                interestedin = profile.interestedin,
                sizeincm = profile.sizeincm,
                bodyarts = profile.bodyarts,
                info = profile.info,
                gender = profile.gender,
                birthday = profile.birthdate
                    ?.let { da -> ModelPostProfile.Birthday(da.year, da.monthValue, da.dayOfMonth) },
            )
            val handler = ExceptionHandlers.ignoringHandler
            fragment.viewLifecycleScope.launch(handler) {
                updateProfileData(fragment, gson)
            }

            // launch returns at once, so these local writes do not wait for the request and happen
            // even if it later fails.
            UserProfileStore.saveProfile(fragment.profile)
            DiscoveryPrefs.DiscoveryPrefsStore.updateInterest(fragment.profile)

            return
        }
        //track analytics error
        val invalidFields = buildList {
            if (!fragment.isFirstLaunch) {add("firstname")}
            if (!fragment.isReadyForInput) {add("habitation")}
            if (!fragment.isTrackingEnabled) {add("birthday")}
        }
        // Fields are listed in the fixed order firstname, habitation, birthday and joined with ",
        // ". For example, a bad name and birth date give "firstname, birthday".
        Analytics.logEventWithPairs(fragment.activity, "completion_error", Pair("fields", invalidFields.joinToString()))

        //track analytics invalid_name mit speziellen Fehlergruenden
        if (!fragment.isFirstLaunch) {
            val invalidReason = when {
                // A trimmed name of 1 character, such as "J ", picks the first reason, while "Jo"
                // falls through to no_special_char.
                firstname.trim().length < 2 -> "less_than_3_char"
                else -> "no_special_char"
            }
            Analytics.logEventWithPairs(fragment.activity, "invalid_name", Pair("medium_name", fragment.mediumName), Pair("invalid_reason", invalidReason))
        }

        //track analytics age_restricted
        if (!fragment.isTrackingEnabled) {
            Analytics.logEventWithPairs(fragment.activity, "age_restricted", Pair("medium_name", fragment.mediumName))
        }

        return
    }
}
