/*
 * Screen where the user completes first name, city, birth date, gender and the gender they are
 * interested in. onViewCreated fills each field from the profile and, when no city is stored,
 * takes one from the device location. It then sets up click handlers that write straight into the
 * same ModelProfile that getProfile() returns, so that object is the shared state between the
 * views and the final submit. City results come back through activityLauncher, and dates go
 * through fillBirthdate. The done button checks every field, shows all errors in one pass, and
 * only then hands a ModelPostProfile to updateProfileData. startNextActivity chooses the screen
 * that comes next.
 */
package app.login.coroutines

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope

import app.analytics2.Analytics
import app.async.ExceptionHandlers
import app.core.PriceFormatter
import app.core.DebouncedClickListener2
import app.core.PreferencesStore
import app.core.TimeFormatter
import app.core.InputValidators
import app.core.getViewLifecycleScope
import app.core.hideKeyboard
import app.core.styleGenderButtons
import api.Locations
import api.Subscription as AppPrefs
import app.core.IntentExtras
import app.login.FocusChangeDispatcher
import app.login.LoginOtherFragmentBase
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelPostProfile
import app.dialogs.DatePickerDialogFragment
import logging.AppLog

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentEndregistrationBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.toSex
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.search.SearchActivity
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate

import java.time.LocalDate

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MissingDataFragment : LoginOtherFragmentBase(R.layout.fragment_endregistration) {

    private val binding by FragmentViewBindingDelegate(this, FragmentEndregistrationBinding::bind)

    /**
     * Registered when the fragment is constructed, because activity-result launchers must be
     * registered before the fragment is created. A result without a city, or one where
     * asResidence() yields null, leaves the residence and the label unchanged.
     */
    val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // The city picked in SearchActivity (extra "habitation") becomes the residence.
        IntentExtras.get(result.data, "habitation", ModelCity::class.java)?.asResidence()?.let { residence ->
            getProfile().residence = residence
            binding.cityTv.text = residence.name
            binding.cityTv.error = null
        }
    }


    /**
     * Only startNextActivity reads this, for start_screen. Because it is lateinit, reading it
     * before it is assigned throws.
     */
    lateinit var config: ModelConfig

    // Set by the fragment component (Java writes the field); read through getProfile().
    @get:JvmName("profileValue")
    lateinit var profile: ModelProfile
    /**
     * Null until one of the two preference reads completes, and stays null when the signInMedium
     * key is absent.
     */
    var mediumName: String? = null

    private fun getProfile(): ModelProfile {
        return profile
    }

    /**
     * Stays false unless the host activity's intent carries the boolean extra "fromregistration"
     * set to true; it is assigned in onViewCreated.
     */
    var fromRegistration = false
        private set

    var isReadyForInput = true

    var isTrackingEnabled = true
        private set

    var isFirstLaunch = true
        private set


    init {
        // Runs in lifecycleScope. The analytics events at the end of onViewCreated wait for the
        // stored value themselves before they are sent.
        lifecycleScope.launch {
            mediumName = PreferencesStore.forAll.data
                .first()[PreferencesStore.signInMedium]
        }
    }

    /**
     * Marks the first login in user prefs and finishes the host activity. It then starts
     * AddPictureActivity when the profile has no picture, and MainActivity otherwise. It works on
     * the fragment passed in, not on this, and that fragment must still be attached because
     * activity and context are force-unwrapped.
     */
    fun startNextActivity(fragment: MissingDataFragment) {
        AppPrefs.getUserPrefs().edit {
            putBoolean("tracking_first_login", true)
        }

        fragment.activity!!.finish()

        if (!fragment.getProfile().hasProfilePicture()) {
            AppLog.debug("startNextActivity AddPictureActivity")
            fragment.startActivity(
                    Intent(fragment.context!!, AddPictureActivity::class.java)
            )

        } else {
            AppLog.debug("startNextActivity AppManager.getStartIntent")
            val context = fragment.context!!
            // Both branches of this when build a MainActivity intent, so start_screen does not
            // change the target.
            fragment.startActivity(
                when (fragment.config.start_screen) {
                    "dejavu" -> Intent(context, MainActivity::class.java)
                    else -> Intent(context, MainActivity::class.java)
                }
            )
        }
    }


    /**
     * Clears both buttons, stores gender.name and selects the matching button. Any other Sex, such
     * as Sex.both, leaves neither button selected and sets an error on the female button. The done
     * button's genderValid check rejects that value as well.
     */
    fun fillGender(gender: Sex) {
        binding.genderMaleBtn.isSelected = false
        binding.genderFemaleBtn.isSelected = false
        getProfile().gender = gender.name
        binding.genderFemaleBtn.error = null
        when (gender) {
            Sex.male -> {
                binding.genderMaleBtn.isSelected = true
            }

            Sex.female -> {
                binding.genderFemaleBtn.isSelected = true
            }

            else -> {
                binding.genderFemaleBtn.error = ""
            }
        }
        AppLog.debug("fillGender $gender ${binding.genderMaleBtn.isSelected} ${binding.genderFemaleBtn.isSelected}")
    }

    /**
     * Stores the raw string, then clicks the matching button. Any value other than the male or
     * female name, including Sex.both.name or an unknown string, clicks the both button. The click
     * runs whatever listener the button has at that moment, so during onViewCreated it reaches
     * none of the listeners installed further down.
     */
    fun fillInterestedIn(interestedin: String) {
        binding.interestedInWomenBtn.isSelected = false
        binding.interestedInMenBtn.isSelected = false
        binding.interestedInBothBtn.isSelected = false
        getProfile().interestedin = interestedin
        when (interestedin) {
            Sex.female.name -> {
                binding.interestedInWomenBtn
            }

            Sex.male.name -> {
                binding.interestedInMenBtn
            }

            else -> {
                binding.interestedInBothBtn
            }
        }.performClick()

        binding.root.invalidate()
        AppLog.debug(
            "fillInterestedIn $interestedin %s %s %s",
            binding.interestedInMenBtn.isSelected,
            binding.interestedInWomenBtn.isSelected,
            binding.interestedInBothBtn.isSelected
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.clearFocus()
        activity!!.intent.extras?.let {
            fromRegistration = it.getBoolean("fromregistration")
        }
        fillBirthdate(
            getProfile().birthdate
        )


        // These performClick calls run before the gender click listeners are installed below. The
        // selection and styling therefore come from fillGender and styleGenderButtons.
        val gender = getProfile().sex
        AppLog.debug("initGender $gender")
        getProfile().gender = gender.name
        binding.genderFemaleBtn.error = null
        when (gender) {
            Sex.male -> {
                binding.genderMaleBtn.performClick()
            }

            Sex.female -> {
                binding.genderFemaleBtn.performClick()
            }

            else -> {
                binding.genderFemaleBtn.error = ""
            }
        }
        fillGender(getProfile().sex)
        // A profile with no interestedin value defaults to both.
        fillInterestedIn(getProfile().interestedin ?: Sex.both.name)

        // The stored name is trimmed, but the field shows the text as it was loaded; the done
        // button trims again before validating.
        val firstname = getProfile().firstname.also {
            getProfile().firstname = it.trim()
            binding.firstnameEt.setText(it)
        }
        // Captured before the coroutine starts. With no stored residence, the label is cleared and
        // the first city prediction for the current location is used. No location, a
        // non-successful response (body() is null) or an empty list leaves the city empty, and the
        // done check then reports it. Exceptions go to ExceptionHandlers.ignoringHandler.
        val residence = getProfile().residence
        getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            if (residence != null) {
                getProfile().residence = residence
                binding.cityTv.text = residence.name
                binding.cityTv.error = null
            } else {
                binding.cityTv.text = ""
                Locations.getCurrentLocation()?.also { location ->
                    MyRetrofit.getApi()
                        .getCitiesPrediction(location.latitude, location.longitude)
                        .body()
                        ?.firstOrNull()
                        ?.asResidence()
                        ?.also { residence ->
                            getProfile().residence = residence
                            binding.cityTv.text = residence.name
                            binding.cityTv.error = null
                        }
                }
            }
        }
        val sex = getProfile().sex
        // The interest row is styled from interestedin converted with toSex(), and only that row
        // passes a both button.
        styleGenderButtons(sex, binding.genderMaleBtn, binding.genderFemaleBtn, null)
        val interestedin = getProfile().interestedin.toSex()
        styleGenderButtons(
            interestedin,
            binding.interestedInMenBtn,
            binding.interestedInWomenBtn,
            binding.interestedInBothBtn
        )
        // Opens SearchActivity in city-search mode; the picked city arrives through
        // activityLauncher.
        binding.cityTv.setOnClickListener(
            DebouncedClickListener2 {
                Analytics.logEvent(activity, "completion_habitation", null)

                activity!!.hideKeyboard()

                activityLauncher.launch(
                    Intent(activity, SearchActivity::class.java)
                        .putExtra(
                            "app.search.CitySearch",
                            true
                        )
                )
            }
        )
        binding.birthdayTv.setOnClickListener(
            DebouncedClickListener2 { view ->
                Analytics.logEvent(activity, "completion_birthday", null)

                activity!!.hideKeyboard()

                val date = getProfile().birthdate

                // show() can throw IllegalStateException once the fragment manager has saved its
                // state. That case is logged and the picker is not shown.
                try {
                    DatePickerDialogFragment().also { pickerDialog ->
                        pickerDialog.selectedDate = date

                        pickerDialog.show(
                            parentFragmentManager,
                            DatePickerDialogFragment::class.java.name
                        )
                    }

                } catch (e: IllegalStateException) {
                    AppLog.error(null, e)
                }
            })

        listOf(

            binding.interestedInMenBtn,
            binding.interestedInWomenBtn,
            binding.interestedInBothBtn
        ).forEach { button ->
            button.setOnClickListener(
                DebouncedClickListener2 { v ->
                    activity!!.hideKeyboard()
                    // The listener is attached only to these three buttons, so one of them always
                    // matches v.
                    val selectedSex: Sex = when (v) {
                        binding.interestedInMenBtn -> Sex.male
                        binding.interestedInWomenBtn -> Sex.female
                        binding.interestedInBothBtn -> Sex.both
                        else -> throw RuntimeException()
                    }
                    // fillInterestedIn also calls performClick on the chosen button, so this
                    // listener is invoked again through DebouncedClickListener2.
                    fillInterestedIn(selectedSex.name)
                    styleGenderButtons(
                        selectedSex,
                        binding.interestedInMenBtn,
                        binding.interestedInWomenBtn,
                        binding.interestedInBothBtn
                    )
                })
        }
        listOf(

            binding.genderMaleBtn,
            binding.genderFemaleBtn
        ).forEach { button ->
            button.setOnClickListener(
                DebouncedClickListener2 { v ->
                    activity!!.hideKeyboard()
                    // Only the two gender buttons map to a Sex. Any other view yields null and
                    // changes neither styling nor profile.
                    val selectedSex = when (v) {
                        binding.genderMaleBtn -> Sex.male
                        binding.genderFemaleBtn -> Sex.female
                        else -> null
                    }
                    if (selectedSex != null) {
                        styleGenderButtons(
                            selectedSex,
                            binding.genderMaleBtn,
                            binding.genderFemaleBtn,
                            null
                        )
                    }
                    if (selectedSex != null) {
                        fillGender(selectedSex)
                    }
                })
        }
        binding.doneBtn.setOnClickListener(
            DebouncedClickListener2 {
                activity!!.hideKeyboard()
                // Each missing field shows its error; only complete data is sent (POST api2/profile).
                val profile = getProfile()
                // Errors are set field by field without returning early, so one tap shows every
                // problem. For example, an empty name with no city marks both fields and sends
                // nothing.
                profile.firstname = binding.firstnameEt.text.toString().trim()
                val nameValid = InputValidators.isValidName(profile.firstname)
                if (!nameValid) binding.firstnameEt.error = PriceFormatter.instance.getAppString(R.string.fragment_registrationdata_hint_provide)
                if (profile.residence == null) binding.cityTv.error = PriceFormatter.instance.getAppString(R.string.misc_inputerror_habitation)
                val birthdate = profile.birthdate
                if (!InputValidators.isValidBirthDate(birthdate)) binding.birthdayTv.error = PriceFormatter.instance.getAppString(R.string.misc_inputerror_birthdate)
                val genderValid = profile.gender == Sex.male.name || profile.gender == Sex.female.name
                if (!genderValid) binding.genderFemaleBtn.error = ""
                // birthdate != null is checked again so the local val is smart-cast for the
                // Birthday fields below.
                if (nameValid && profile.residence != null && birthdate != null && InputValidators.isValidBirthDate(birthdate) && genderValid) {
                    Analytics.logEvent(activity, "completion_done", null)
                    // The date is split into calendar fields with a 1-based month, so 1990-03-07
                    // becomes Birthday(1990, 3, 7). The city is sent as the residence id only.
                    val postProfile = ModelPostProfile(
                        firstname = profile.firstname,
                        city = profile.residence?.id,
                        interestedin = profile.interestedin,
                        gender = profile.gender,
                        birthday = ModelPostProfile.Birthday(birthdate.year, birthdate.monthValue, birthdate.dayOfMonth)
                    )
                    // Runs in the scope from getViewLifecycleScope, with exceptions going to
                    // ExceptionHandlers.reportingHandler.
                    getViewLifecycleScope().launch(ExceptionHandlers.reportingHandler) {
                        updateProfileData(this@MissingDataFragment, postProfile)
                    }
                }
            }
        )

        binding.firstnameEt.onFocusChangeListener = FocusChangeDispatcher(this, 0)
        binding.firstnameEt.setOnClickListener(
            DebouncedClickListener2(FirstnameClickListener(this)))
        binding.firstnameEt.setOnEditorActionListener(
            object : OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView,
                    actionId: Int,
                    keyEvent: KeyEvent?
                ): Boolean {
                    // Next, done, unspecified and go move on to the birthday picker and consume
                    // the event. Any other action returns false, so the editor handles it itself.
                    when (actionId) {
                        EditorInfo.IME_ACTION_NEXT,
                        EditorInfo.IME_ACTION_DONE,
                        EditorInfo.IME_ACTION_UNSPECIFIED,
                        EditorInfo.IME_ACTION_GO -> {

                            binding.birthdayTv.callOnClick()
                            return true
                        }
                    }
                    return false
                }
            })

        // Reads the sign-in medium again and sends both events only after it arrives.
        // onboarding_type is sign_up when the profile was just registered and sign_in otherwise.
        getViewLifecycleScope().launch {
            mediumName = PreferencesStore.forAll.data
                .first()[PreferencesStore.signInMedium]
            Analytics.logEventWithPairs(
                context,
                "onboarding_started",
                *arrayOf(
                    "onboarding_type" to (if (getProfile().justRegistered) "sign_up" else "sign_in"),
                    "medium_name" to mediumName
                )
            )
            Analytics.logEventWithPairs(
                context,
                "complete_your_data",
                *arrayOf(
                    "medium_name" to mediumName
                )
            )
        }
    }

    /**
     * A null date is ignored, and nothing happens once the fragment is detached (activity is
     * null). A valid date is stored in the profile, shown formatted, and saved to app prefs as
     * LocalDate's ISO text, so 1990-03-07 is stored as "1990-03-07".
     */
    fun fillBirthdate(date: LocalDate?) {
        if (date == null) {
            return
        }
        if (activity == null) {
            return
        }
        if (InputValidators.isValidBirthDate(date)) {

            getProfile().birthdate = date
            binding.birthdayTv.error = null
            binding.birthdayTv.text = TimeFormatter.formatBirthday(date)
            getProfile().birthdate = date
            AppPrefs.getAppPrefs()
                .edit {
                    putString(
                        "birthdate",
                        date.toString()
                    )
                }

        } else {

            // For an invalid date the label becomes focusable and takes focus so the error shows
            // on it, and the profile keeps its previous birthdate.
            binding.birthdayTv.isFocusable = true
            binding.birthdayTv.isFocusableInTouchMode = true
            binding.birthdayTv.requestFocus()
            binding.birthdayTv.error =
                PriceFormatter.instance.getAppString(R.string.misc_inputerror_birthdate)
        }
    }

}
