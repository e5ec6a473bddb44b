/*
 * Lets the user edit the account's name, email and birthday on a screen hosted by
 * EditAccountSettingsActivity. When the view is created, it fills the fields from `profile`, then
 * fetches a fresh profile behind a loading dialog the user cannot cancel, stores it and fills the
 * fields again. The toolbar save item checks the email and name and copies valid values into
 * `profile`. When both are valid, it posts a ModelPostProfile; a successful reply logs analytics
 * events for changed fields, stores the new profile and closes the activity. onStart and onStop
 * bind and unbind a Custom Tabs connection held in the companion object.
 */
package app.profile.settings

import app.analytics2.Analytics
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import api.Subscription
import app.async.ExceptionHandlers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.core.AppContextHolder
import app.core.DebouncedClickListener2
import app.core.InputValidators
import app.core.AppUtils
import app.core.ToastFactory
import app.core.UserProfileStore
import app.core.dismissSafely
import app.core.TimeFormatter
import app.core.viewLifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentEditProfileAccountSettingsBinding
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity
import de.tallator.bibflirt.utils.viewBinding
import timber.log.Timber
import app.dialogs.OffboardingDialogFragment
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.launch
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class AccountSettingsFragment2 : EditProfileAccountSettingsFragmentBase(), Toolbar.OnMenuItemClickListener {

    val binding by viewBinding(FragmentEditProfileAccountSettingsBinding::bind)

    // save item in the toolbar
    private var saveItem: MenuItem? = null

    /**
     * Must be assigned before the save item is tapped, because onMenuItemClick reads and writes it
     * without a check.
     */
    lateinit var profile: ModelProfile

    // sent along with the profile analytics events
    val boostType = if (Subscription.isSubscribed()) "boost" else "freemium"

    companion object {
        /**
         * Companion state shared by every instance; it stays null until the browser service
         * connects.
         */
        var customTabsSession: CustomTabsSession? = null

        // connection to the browser service bound in onStart
        val serviceConnection = object : CustomTabsServiceConnection() {

            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Asks the browser to start up ahead of time and opens a session with no callback.
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // not used
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 14282 && resultCode == Activity.RESULT_OK) {
            // A missing intent and a missing extra both count as false, so the dialog opens only
            // on an explicit true.
            val offboarding = data?.getBooleanExtra("delete_account", false) ?: false
            if (offboarding) {
                viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                    val offboardingDialog = OffboardingDialogFragment()
                    offboardingDialog.show(
                        parentFragmentManager, OffboardingDialogFragment::class.java.name
                    )
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var isNameValid: Boolean
        var isEmailValid: Boolean

        val email = binding.emailEt.editableText.toString()
        // Each check runs even if the other fails, so both fields can show their errors at the
        // same time.
        isEmailValid = InputValidators.emailPattern.matches(email)
        if (isEmailValid) {
            profile.email = email
            binding.emailEt.error = null
        } else {
            binding.emailEt.error = context!!.resources.getString(R.string.misc_inputerror_email)
        }

        val name = binding.nameEt.text.toString()
        isNameValid = InputValidators.isValidName(name)
        if (isNameValid) {
            profile.firstname = name
            binding.nameEt.error = null
        } else {
            // Picks the error message: "a " trims to length 1 and gets the too-short message,
            // while a longer name that fails validation gets the invalid-characters message.
            if (name.trim().length < 2) {
                binding.nameEt.error = context!!.resources.getString(R.string.misc_inputerror_username_tooshort)
            } else {
                binding.nameEt.error = context!!.resources.getString(R.string.misc_inputerror_username_invalidsigns)
            }
        }

        if (isEmailValid && isNameValid) {
            // save profile
            viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                // Name and email are read again from the fields, not from `profile`; city, gender
                // and birthday come from `profile` as loaded.
                val postProfile = ModelPostProfile(
                    firstname = binding.nameEt.text.toString(),
                    city = profile.residence?.id,
                    gender = profile.gender,
                    birthday = profile.birthdate?.let {
                        // Splits the birthdate into numeric parts, with the month as 1–12; a
                        // missing birthdate sends null.
                        ModelPostProfile.Birthday(
                            year = it.year,
                            month = it.monthValue,
                            day = it.dayOfMonth
                        )
                    },
                    email = binding.emailEt.text.toString(),
                )
                saveProfile(postProfile)

                // Runs after saveProfile returns, whether or not the post succeeded;
                // ChronoUnit.YEARS counts only whole years, so the age drops by one until this
                // year's birthday.
                profile.birthdate?.let { bd ->
                    val age = ChronoUnit.YEARS.between(bd, LocalDate.now())
                    Analytics.setUserProperty(age, "age")
                }
            }
        }

        // Reports every menu click as handled, whichever item was tapped.
        return true
    }

    override fun onStart() {
        super.onStart()
        // Binds only to the package named here; each bind in onStart is paired with the unbind in
        // onStop.
        CustomTabsClient.bindCustomTabsService(activity!!, "com.android.chrome", serviceConnection)
    }

    override fun onStop() {
        super.onStop()
        activity!!.unbindService(serviceConnection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup save menu item
        val activity = activity!!

        // The cast throws ClassCastException if the host is any other activity.
        val toolbar = (activity as EditAccountSettingsActivity).binding.toolbar
        toolbar.inflateMenu(R.menu.menu_save)
        // Takes the first item of the inflated save menu as the save button.
        saveItem = toolbar.menu.getItem(0)
        toolbar.setOnMenuItemClickListener(this)

        // Placeholder text stays in the fields until real data is bound.
        binding.nameEt.setText(" ")
        binding.emailEt.setText(" ")
        binding.birthdayEt.setText(R.string.fragment_registrationdata_hint_birthday)
        // `profile` may still be unset here; the exception is logged and the placeholders stay.
        try {
            bindProfile(profile)
        } catch (e: Exception) {
            Timber.e(e, null, *arrayOf<Any>())
        }
        binding.helpTV.setOnClickListener(DebouncedClickListener2(GenderHelpClickHandler(this)))
        binding.birthdayEt.setOnClickListener(DebouncedClickListener2(BirthdatePickerClickHandler(this)))

        viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            val context = context!!
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let { li ->
                var view = ProgressDialogBinding.inflate(li).also {
                    it.messageText.isVisible = true
                    it.messageText.text = context.resources.getText(R.string.misc_loading)
                }

                val b = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)
                b.setView(view.root)
                b.setCancelable(false)
                val dialog = b.show()
                try {
                    // Replaces `profile` with the server copy, so later saves start from fresh
                    // data.
                    profile = MyRetrofit.getApi().getProfileAt(null, null)
                    UserProfileStore.saveProfile(profile)
                    bindProfile(profile)
                } finally {
                    // Dismisses the dialog even if the fetch or the binding throws.
                    dialog.dismissSafely()
                }
            }
        }
    }

    /** Posts the edited profile while a progress dialog is shown. */
    private suspend fun saveProfile(postProfile: ModelPostProfile) {
        val context = context!!
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let { li ->
            var view = ProgressDialogBinding.inflate(li).also {
                it.messageText.isVisible = true
                it.messageText.text = context.resources.getText(R.string.misc_sending)
            }

            val b = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)
            b.setView(view.root)
            b.setCancelable(false)
            val dialog = b.show()
            try {
                val e = MyRetrofit.getApi().postProfile(postProfile)
                if (e.isSuccessful) {
                    // Assumes a successful reply always has a body; the reply's own success flag
                    // is checked in onProfileSaved.
                    onProfileSaved(e.body()!!)
                } else {
                    // Any non-success HTTP status shows the general connectivity message; the
                    // dialog still closes.
                    ToastFactory
                        .makeToast(0, AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc))
                        .show()
                }
            } finally {
                dialog.dismissSafely()
            }
        }
    }

    fun onProfileSaved(profile: ModelProfile) {
        // Returns quietly if the fragment is no longer attached to an activity.
        val activity = activity ?: return
        if (profile.success) {

            // The stored profile is read before the new one is saved at the end of this branch, so
            // the comparisons below run against the previous values.
            val oldProfileJson = Subscription.getUserPrefs().getString("user_profile", null)
            val oldProfile = AppUtils.getGson().fromJson(oldProfileJson!!, ModelProfile::class.java)!!

            if (oldProfile.firstname != binding.nameEt.text.toString())
                // Events carry the fragment's `profile`, not the profile returned by the server.
                Analytics.logProfileEvent(requireContext(), "name_changed", this.profile, "boost_type" to boostType)
            // Birthdays are compared as formatted text against the field text; no event is logged
            // if the old profile had no birthday.
            oldProfile
                .birthdate
                ?.let { TimeFormatter.formatBirthday(it) }
                ?.let { birthdate ->
                    if (birthdate != binding.birthdayEt.text.toString()) {
                        Analytics.logProfileEvent(requireContext(), "birthday_changed", this.profile, "boost_type" to boostType)
                    }
                }
            // Only a change from empty to filled, or filled to empty, is logged; replacing one
            // address with another logs nothing.
            if (oldProfile.email.isEmpty() && binding.emailEt.text.toString().isNotEmpty()) {
                Analytics.logProfileEvent(requireContext(), "email_provided", this.profile, "boost_type" to boostType)
            } else if (oldProfile.email.isNotEmpty() && binding.emailEt.text.toString().isEmpty()) {
                Analytics.logProfileEvent(requireContext(), "email_removed", this.profile, "boost_type" to boostType)
            }

            ToastFactory
                .makeToast(0, AppContextHolder.getApplication().resources.getText(R.string.fragment_profile_profileupdate_success))
                .show()

            UserProfileStore.saveProfile(profile)

            // Closing the activity ends the edit flow only after the profile has been stored.
            activity.finish()
        } else {
            ToastFactory
                .makeToast(0, AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc))
                .show()
        }
    }

    /**
     * Overwrites the birthday text only when a birthdate exists, so the hint stays otherwise.
     */
    private fun bindProfile(profile: ModelProfile) {
        binding.nameEt.setText(profile.firstname)

        binding.emailEt.setText(profile.email)

        profile.birthdate?.let {
            binding.birthdayEt.text = TimeFormatter.formatBirthday(it)
        }
    }

}
