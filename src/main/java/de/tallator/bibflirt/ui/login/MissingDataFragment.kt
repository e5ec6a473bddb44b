/*
 * Collects the profile fields a user still lacks (first name, birthdate, gender, interested-in and
 * residence) into the injected ModelProfile, shows them, and sends them to the server.
 * onViewCreated reads the "fromregistration" extra, wires each field to a picker (a city search
 * activity started for result 100, a birthday dialog, or single-choice alert dialogs whose
 * listener objects receive this fragment), and then fills the views from the profile through the
 * apply methods. Each apply method writes the profile and its view together. The done button
 * validates three fields, posts a ModelPostProfile built from the profile, saves the profile
 * locally, and leaves navigation to checkResponse.
 */
package de.tallator.bibflirt.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import app.base.BaseFragment
import app.ui.dialogs.BirthdayPickerDialog
import app.ui.login.FirstnameEditorActionListener
import app.ui.login.FirstnameFocusListener
import app.ui.login.GenderDialogListener
import app.ui.login.InterestedInDialogListener
import app.ui.search.CitySearchFragment
import app.core.ActivityHelper
import app.util.Analytics
import app.util.InputValidator
import com.trello.rxlifecycle3.android.FragmentEvent
import com.uber.autodispose.autoDisposable
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentEndregistrationBinding
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.search.SearchActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.Profile
import de.tallator.bibflirt.utils.TimeUtils
import de.tallator.bibflirt.utils.UtilsAndroid
import de.tallator.bibflirt.utils.viewBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.joda.time.LocalDate
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.Locale

class MissingDataFragment : BaseFragment(R.layout.fragment_endregistration) {
    val binding: FragmentEndregistrationBinding by viewBinding(FragmentEndregistrationBinding::bind)
    /**
     * Shared state for the whole screen: every apply method writes it, the pickers are seeded from
     * it, and the done handler builds the request body from it.
     */
    val profile: ModelProfile by inject()

    /**
     * Set from the launching activity's "fromregistration" extra in onViewCreated; checkResponse
     * uses it to choose between the profile screen and the main screen.
     */
    var fromRegistration = false

    /**
     * These start as true and are recomputed on each done tap; they drive both the field errors
     * and the list of failing fields sent to analytics.
     */
    var habitationValid: Boolean = true
    var birthdateValid: Boolean = true
    var firstnameValid: Boolean = true

    /**
     * A null date or a detached fragment returns with nothing changed. A valid date is stored on
     * the profile, shown formatted and persisted; an invalid one leaves the profile untouched and
     * puts an error on the birthday view instead.
     */
    fun applyBirthdate(date: LocalDate?) {
        date ?: return
        activity ?: return
        if (InputValidator.isBirthdateValid(date)) {
            profile.birthdate = date
            binding.birthdayTv.error = null
            binding.birthdayTv.text = TimeUtils.formatBirthday(date)
            profile.birthdate = date
            // Persists the date under "birthdate" in ISO form, separately from the profile save
            // done by the done button.
            Prefs.getSharedPrefs().edit {
                putString("birthdate", TimeUtils.formatIsoDate(date))
            }
        } else {
            // The birthday view is made focusable so that requestFocus can move focus onto it and
            // its error is shown.
            binding.birthdayTv.isFocusable = true
            binding.birthdayTv.isFocusableInTouchMode = true
            binding.birthdayTv.requestFocus()
            binding.birthdayTv.error =
                UtilsAndroid.getAppString(R.string.misc_inputerror_birthdate)
        }
    }

    /**
     * The profile gets the trimmed name but the field keeps the text as passed, so " Anna " is
     * stored as "Anna" and shown as " Anna ".
     */
    fun applyFirstname(firstname: String) {
        profile.firstname = firstname.trim()
        binding.firstnameEt.setText(firstname)
    }

    /**
     * Besides the label and icon, choosing female sets interested-in to male and choosing male
     * sets it to female; any other value keeps the current interested-in and shows the gender hint
     * with the generic icon.
     */
    fun applyGender(sex: Sex) {
        profile.gender = sex.name
        binding.genderTv.text = when (sex) {
            Sex.female -> resources.getString(R.string.fragment_compose_female)
            Sex.male -> resources.getString(R.string.fragment_compose_male)
            else -> resources.getString(R.string.fragment_registrationdata_hint_gender)
        }
        binding.genderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(when (sex) {
            Sex.female -> R.drawable.ic_venus_symbol
            Sex.male -> R.drawable.ic_mars_symbol
            else -> R.drawable.ic_profile_gender
        }, 0, 0, 0)
        when (sex) {
            Sex.female -> applyInterestedIn(Sex.male.name)
            Sex.male -> applyInterestedIn(Sex.female.name)
            else -> {
            }
        }
    }

    /**
     * A null residence only blanks the text and leaves profile.residence as it was; a non-null one
     * is stored, shown by name, and clears any earlier habitation error.
     */
    fun applyResidence(residence: ModelProfile.Residence?) {
        if (residence == null) {
            binding.habitationTv.text = ""
        } else {
            profile.residence = residence
            binding.habitationTv.text = residence.name
            binding.habitationTv.error = null
        }
    }

    /**
     * Any string other than the names of Sex.female and Sex.male, including null-like or unknown
     * values, is shown with the "both" label.
     */
    @SuppressLint("DefaultLocale")
    fun applyInterestedIn(interestedIn: String) {
        profile.interestedin = interestedIn
        binding.interestedInTv.text = when (interestedIn) {
            Sex.female.name -> {
                resources.getString(R.string.activity_dejavu_women)
            }
            Sex.male.name -> {
                resources.getString(R.string.activity_dejavu_men)
            }
            else -> {
                resources.getString(R.string.friends_spinner_gender_both)
            }
        }.capitalize(Locale.getDefault())
    }

    /**
     * Results whose code is not RESULT_OK are ignored; request code 100 is the city search started
     * from the habitation view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    // Expects a ModelCity under "habitation"; the !! operators throw if the intent
                    // or that extra is missing.
                    profile.residence =
                        data!!.getParcelableExtra<ModelCity>("habitation")!!.asResidence()
                    applyResidence(profile.residence)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.scrollView.clearFocus()

        // Without extras, or without the key, fromRegistration stays false.
        val intent = activity!!.intent
        val extras = intent.extras
        if (extras != null) {
            fromRegistration = extras.getBoolean("fromregistration")
        }

        binding.habitationTv.setOnClickListener {
            Analytics.trackEvent(activity!!, "completion_habitation")
            ActivityHelper.hideKeyboard(activity!!)
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra(CitySearchFragment::class.java.simpleName, true)
            // Request code 100 must match the branch in onActivityResult.
            startActivityForResult(intent, 100)
        }

        binding.birthdayTv.setOnClickListener {
            Analytics.trackEvent(activity!!, "completion_birthday")
            ActivityHelper.hideKeyboard(activity!!)

            // The current profile birthdate is handed to the dialog so it opens preselected.
            val selectedBirthdate = profile.birthdate

            try {
                val newFragment = BirthdayPickerDialog()
                newFragment.selectedBirthdate = selectedBirthdate
                newFragment.show(
                    parentFragmentManager,
                    BirthdayPickerDialog::class.java.simpleName
                )
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        binding.genderTv.setOnClickListener {
            ActivityHelper.hideKeyboard(activity!!)
            val gender = profile.sex

            val options = arrayOf(
                resources.getString(R.string.fragment_compose_male),
                resources.getString(R.string.fragment_compose_female)
            )

            // Index 0 is male and 1 is female, matching the options order; any sex other than
            // female preselects male.
            val checkedItem = if (gender == Sex.female) 1 else 0

            val context = context
            AlertDialog.Builder(context!!)
                .setTitle(R.string.fragment_registrationdata_hint_gender)
                .setSingleChoiceItems(options, checkedItem, GenderDialogListener(this))
                .show()
        }
        binding.interestedInTv.setOnClickListener {
            ActivityHelper.hideKeyboard(activity!!)
            val interestedIn = profile.interestedin

            val options = arrayOf(
                resources.getString(R.string.activity_dejavu_women),
                resources.getString(R.string.men_dative),
                resources.getString(R.string.women_and_men_dative)
            )

            // Indexes follow the options order: "female" gives 0 (women), "male" gives 1 (men),
            // and anything else gives 2 (both).
            val checkedItem = when (interestedIn) {
                "female" -> 0
                "male" -> 1
                else -> 2
            }

            val context = context
            AlertDialog.Builder(context!!)
                .setTitle(R.string.fragment_registrationdata_hint_interested_in)
                .setSingleChoiceItems(options, checkedItem, InterestedInDialogListener(this))
                .show()
        }
        binding.doneBtn.setOnClickListener {
            // The typed name is copied into the profile before validation, so the request body
            // uses the current text.
            applyFirstname(binding.firstnameEt.text.toString())

            val habitation = binding.habitationTv.text.toString()
            val firstname = binding.firstnameEt.text.toString()

            // Habitation is judged from the displayed text, with the habitation hint string passed
            // to the validator alongside it.
            habitationValid = InputValidator.isHabitationValid(
                habitation,
                getString(R.string.fragment_registrationdata_hint_habitation)
            )

            // Birthdate is checked on the profile value, not on the text shown in birthdayTv.
            birthdateValid = InputValidator.isBirthdateValid(profile.birthdate)
            firstnameValid = InputValidator.isFirstnameValid(firstname)

            if (!habitationValid) {
                binding.habitationTv.error = getString(R.string.misc_inputerror_habitation)
            }
            if (!birthdateValid) {
                binding.birthdayTv.error =
                    UtilsAndroid.getAppString(R.string.misc_inputerror_birthdate)
            }
            if (!firstnameValid) {
                binding.firstnameEt.error =
                    getString(R.string.fragment_registrationdata_hint_provide)
            }

            // The request is sent only if all three checks pass; otherwise the failing fields go
            // to analytics.
            if (habitationValid && birthdateValid && firstnameValid) {
                Analytics.trackEvent(activity!!, "completion_done")

                val oActivity = activity
                if (oActivity != null) {
                    // Built entirely from the profile. residenceId is null when no residence is
                    // set, and the birthday is split into parts, so 1990-03-07 becomes year 1990,
                    // month 3, day 7, using Joda's 1-based month.
                    val data = ModelPostProfile(
                        firstName = profile.firstname,
                        sizeInCm = profile.sizeincm,
                        residenceId = profile.residence?.id,
                        interestedIn = profile.interestedin,
                        hairColor = profile.haircolor,
                        eyeColor = profile.eyecolor,
                        gender = profile.gender,
                        info = profile.info,
                        bodyArts = profile.bodyarts,
                        birthday = profile.birthdate?.let { birthdate ->
                            ModelPostProfile.Birthday(
                                year = birthdate.year,
                                month = birthdate.monthOfYear,
                                day = birthdate.dayOfMonth,
                            )
                        },
                    )

                    var disposable: Disposable? = null

                    // The response is handled on the main thread and the subscription is disposed
                    // when the view is destroyed; a successful emission goes to checkResponse, and
                    // an error is only logged.
                    MyRetrofit.api.updateProfile(data)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            disposable?.dispose()
                        }
                        .doOnError {
                            disposable?.dispose()
                        }
                        .autoDisposable(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
                        .subscribe(
                            {
                                checkResponse(it)
                            },
                            { Timber.e(it) })
                    // These run right after subscribing, before the server answers, so the local
                    // profile and discovery settings change whatever the outcome of the request.
                    Profile.saveProfile(profile)
                    DiscoveryPrefs.applyProfile(profile)
                }
            } else {
                // Fields are listed in the order firstname, habitation, birthday and joined with
                // ", ", so a bad name and birthdate give "firstname, birthday".
                val wrongFields = mutableListOf<String>()
                if (!firstnameValid) {
                    wrongFields.add("firstname")
                }
                if (!habitationValid) {
                    wrongFields.add("habitation")
                }
                if (!birthdateValid) {
                    wrongFields.add("birthday")
                }

                Analytics.trackEventWithParams(
                    activity!!,
                    "completion_error",
                    "fields" to wrongFields.joinToString()
                )
            }
        }
        // These listener objects receive this fragment.
        binding.firstnameEt.onFocusChangeListener = FirstnameFocusListener(this)
        binding.firstnameEt.setOnClickListener { Analytics.trackEvent(activity!!, "completion_firstname") }
        binding.firstnameEt.setOnEditorActionListener(FirstnameEditorActionListener(this))
        // Fills the views from the profile; a null birthdate leaves the birthday view unchanged.
        applyBirthdate(profile.birthdate)
        // Captured before applyGender, which overwrites interestedin for male or female, so the
        // stored preference is restored by the next call.
        val storedInterestedIn = profile.interestedin
        applyGender(profile.sex)
        applyInterestedIn(storedInterestedIn)
        applyFirstname(profile.firstname)
        applyResidence(profile.residence)
    }

    /**
     * On success, shows a toast and then either opens ProfileActivity after setting
     * "tracking_first_login" (registration flow) or opens MainActivity; on failure, shows the
     * connectivity error toast. Toasts are skipped when the fragment has no context.
     */
    private fun checkResponse(checkResponse: ModelSuccess) {
        val context = context
        if (checkResponse.success) {
            context?.run {
                val msg = getString(R.string.fragment_profile_profileupdate_success)
                Timber.d("toast:%s", msg)
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }

            if (fromRegistration) {
                Prefs.getUserPrefs().edit {
                    putBoolean("tracking_first_login", true)
                }

                // The hosting activity is finished before ProfileActivity is started from it, with
                // extras telling that screen it follows a login.
                activity!!.finish()
                val intent = Intent(activity!!, ProfileActivity::class.java)
                intent.putExtra("branch_io_login", true)
                intent.putExtra(ProfileActivity::class.java.simpleName, true)
                startActivity(intent)
            } else {
                startActivity(Intent(activity, MainActivity::class.java))
            }

            // Hide the keyboard once the view has been laid out again
            view?.post {
                // The posted block can run after the fragment is detached, so the keyboard is
                // hidden only while it is still added.
                if (isAdded) {
                    ActivityHelper.hideKeyboard(activity)
                }
            }
        } else {
            context?.run {
                val msg = getString(R.string.misc_error_connectivity_misc)
                Timber.d("toast:%s", msg)
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * No data needs preparing for this screen.
     */
    override fun onPrepareData() = Unit

    /**
     * Adds nothing beyond the superclass; the request subscription is tied to DESTROY_VIEW through
     * autoDisposable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
