/*
 * Validates the missing-data form and, when every check passes, posts the completed profile and
 * moves on to the next screen. The click stores each check in the fragment's canEdit flags and
 * sets an error on each field that fails. On success, a coroutine on the fragment's scope
 * registers the profile and, if the server accepts it, saves it and finishes the activity. The
 * local profile is saved at once. On failure, the failed fields are logged to analytics.
 */
package app.login

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import app.analytics.AnalyticsDispatcher
import app.toast.ToastHelper
import app.util.AppContext
import app.util.ProgressDialogFactory
import app.util.StringProvider
import app.util.Validators
import app.util.ProfileHolder
import app.core.dismissSafely
import app.util.fragmentScope
import timber.log.Timber
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.launch
import tracking.async.AsyncContext
import pusher.AppConfig

class MissingDataCompleteClickListener(private val fragment: MissingDataFragment) : Function1<View, Unit>{
    override fun invoke(view: View) {
        // The typed firstname goes into the fragment before validation, so the profile built below
        // includes it.
        fragment.fillFirstname(fragment.binding.firstnameEt.text.toString())
        val habitation = fragment.binding.habitationEt.text.toString()
        // gender holds the text of the firstname field, and the firstname check below validates
        // it.
        val gender = fragment.binding.firstnameEt.text.toString()
        // Each flag stores a different field's result: canEditBirthdate gets habitation,
        // canEditFirstname gets birthdate and canEditGender gets firstname. The error and
        // analytics blocks below follow the same pairing.
        fragment.canEditBirthdate = Validators.isHabitationValid(habitation, fragment.context!!.resources.getString(R.string.fragment_registrationdata_hint_habitation))
        fragment.canEditFirstname = Validators.isBirthdateValid(fragment.getProfile().birthdate)
        fragment.canEditGender = Validators.isFirstnameValid(gender)

        if(!fragment.canEditBirthdate)
            fragment.binding.habitationEt.error = fragment.context!!.resources.getString(R.string.misc_inputerror_habitation)
        if(!fragment.canEditFirstname)
            fragment.binding.birthdateEt.error = StringProvider.getString(R.string.misc_inputerror_birthdate)
        if(!fragment.canEditGender)
            fragment.binding.firstnameEt.error = fragment.context!!.resources.getString(R.string.fragment_registrationdata_hint_provide)

        // All three checks must pass; otherwise nothing is sent and only the analytics branch
        // runs.
        if(fragment.canEditBirthdate && fragment.canEditFirstname && fragment.canEditGender){
            AnalyticsDispatcher.logEvent(fragment.activity, "completion_done", null)
            // A detached fragment sends nothing, although the completion_done event above has
            // already been logged.
            if (fragment.activity != null) {
                // The birthday is split into year, month from 1 to 12 and day, so a birthdate of
                // 1990-03-15 becomes Birthday(1990, 3, 15). A null birthdate sends null.
                val newProfile = ModelPostProfile(fragment.getProfile().firstname, fragment.getProfile().residence?.id, fragment.getProfile().eyecolor, fragment.getProfile().haircolor, fragment.getProfile().interestedin, fragment.getProfile().sizeincm, fragment.getProfile().bodyarts, fragment.getProfile().info, fragment.getProfile().gender, birthday = if(fragment.getProfile().birthdate != null) ModelPostProfile.Birthday(fragment.getProfile().birthdate!!.year, fragment.getProfile().birthdate!!.monthValue, fragment.getProfile().birthdate!!.dayOfMonth) else null )

                fragment.fragmentScope().launch(AsyncContext.launchContext) {
                        // The dialog stays up until the response is handled below.
                        var loadingDialog = ProgressDialogFactory.createProgressDialog(fragment.activity!!, fragment.context!!.resources.getString(R.string.misc_loading))
                        var res = MyRetrofit.api().register(newProfile)
                        // A null body skips straight to dismissing the dialog, with no toast.
                        res.b?.let {
                            var profile = it
                            // An unsuccessful body shows the connectivity toast and leaves the
                            // user on this screen.
                            if (profile.success) {
                                ProfileHolder.saveProfile(it)

                                // After registration, the first-login flag is set and the next
                                // screen depends on whether the profile has a picture. Both arms
                                // of the start_screen when build the same MainActivity intent.
                                if(fragment.fromRegistration) {
                                    AppConfig.prefs().edit {
                                        putBoolean("tracking_first_login", true)
                                    }
                                    fragment.activity!!.finish()
                                    if(!fragment.getProfile().hasProfilePicture()) {
                                        Timber.d("startNextActivity AddPictureActivity")
                                        fragment.startActivity(AddPictureActivity.createIntent(fragment.context!!))
                                    } else {
                                        Timber.d("startNextActivity AppManager.getStartIntent")
                                        fragment.startActivity(when(fragment.config.start_screen){
                                            "dejavu" -> Intent(fragment.context!!, MainActivity::class.java)
                                            else -> Intent(fragment.context!!, MainActivity::class.java)
                                        })
                                    }
                                } else {
                                    // Outside registration, the user always goes to MainActivity.
                                    fragment.activity!!.finish()
                                    fragment.startActivity(Intent(fragment.activity, MainActivity::class.java))
                                }
                                fragment.view?.post {
                                    fragment.view
                                }
                            } else {
                                ToastHelper.makeToast(AppContext.get().resources.getText(R.string.misc_error_connectivity_misc), Toast.LENGTH_SHORT).show()
                            }
                        }
                    loadingDialog.dismissSafely()

                    // Runs after every response; the activity finishes only after a successful registration.
                    if (res.b?.success == true) fragment.activity?.finish()
                }

                // These run as soon as launch returns, without waiting for the server, so the
                // local profile and discovery prefs are updated whatever the response is.
                ProfileHolder.saveProfile(fragment.getProfile())
                DiscoveryPrefs.updateFromProfile(fragment.getProfile())
            }
        }else{
            // The ids follow the flag pairing above. With habitation and birthdate both invalid,
            // the logged fields value is "habitation, birthday".
            val ids = arrayListOf<String>()
            if(!fragment.canEditGender)
                ids.add("firstname")
            if(!fragment.canEditBirthdate)
                ids.add("habitation")
            if(!fragment.canEditFirstname)
                ids.add("birthday")
            AnalyticsDispatcher.logEventWithParams(fragment.activity, "completion_error", Pair("fields", ids.joinToString()))
        }
    }

}
