/*
 * Shows and edits the signed-in user's account: name, email, password, gender and birthday. It
 * also offers logout, account deletion and the terms, imprint and privacy pages. On view creation
 * the fields get placeholders and are filled from the injected profile, and then a fresh copy is
 * fetched from the API. Every profile response is stored with Profile.saveProfile and shown again
 * through showProfile. The save button validates the fields, writes valid values into the injected
 * profile, posts a ModelPostProfile and sets analytics user properties. The load, save and delete
 * requests share one progressDialog field and are disposed when the view is destroyed.
 */
package de.tallator.bibflirt.ui.settings

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.main.core.account.logout
import app.main.core.coroutines.CoroutineErrorHandler
import app.base.BaseFragment
import app.main.core.ui.dialogs.BirthdayPickerDialog
import app.core.dismissSafely
import app.main.core.utils.isEmail
import app.main.core.utils.isName
import app.main.core.utils.isPassword
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.trello.rxlifecycle3.android.FragmentEvent
import de.tallator.bibflirt.R
import de.tallator.bibflirt.async.InfoPageLoader
import de.tallator.bibflirt.async.Type
import de.tallator.bibflirt.databinding.FragmentAccountSettingsV2Binding
import de.tallator.bibflirt.manager.Locations
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral
import de.tallator.bibflirt.ui.offer.OfferActivity
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import de.tallator.bibflirt.utils.Profile
import de.tallator.bibflirt.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.Years
import org.koin.android.ext.android.getKoin
import timber.log.Timber
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import com.uber.autodispose.autoDispose
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop
import kotlin.LazyThreadSafetyMode

/**
 * All view access goes through binding, which is only usable while the view exists; profile and
 * configLazy are resolved from Koin on first use and then kept for the fragment's lifetime.
 */
class AccountSettingsFragment : BaseFragment(R.layout.fragment_account_settings_v2) {
    private val bindingDelegate =
        FragmentViewBindingDelegate(this, FragmentAccountSettingsV2Binding::bind)
    private val binding by bindingDelegate

    /**
     * The same ModelProfile instance is both displayed and changed: the save handler and the
     * gender dialog write email, firstname and gender straight into it before any server reply.
     * LazyThreadSafetyMode.NONE skips locking, so access must stay on the main thread.
     */
    val profile by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<ModelProfile>() }

    /**
     * Read only by the delete button, where a non-zero offers value sends unsubscribed users to
     * OfferActivity.
     */
    val configLazy by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<ModelConfig>() }

    /**
     * Each request assigns this in doOnSubscribe and dismisses it in doFinally, so it holds the
     * dialog of the request subscribed last.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * The result is handled on the main thread in three ways. A successful response logs out and
     * finishes the activity. A response with success false shows the unknown-error toast. A thrown
     * error picks its toast by exception type.
     */
    fun deleteAccount() {
        val request = MyRetrofit.api.deleteUser()
        request
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressDialog = ProgressDialog.show(
                    activity,
                    null,
                    getString(R.string.misc_sending)
                )
            }
            .doFinally {
                // doFinally runs after success, error or disposal, and disposal happens at
                // DESTROY_VIEW, so the dialog is closed in every case.
                progressDialog.dismissSafely()
            }
            .autoDispose(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
            .subscribe({
                if (it.success) {
                    // context!! and activity!! throw if the fragment is detached; disposal at view
                    // destruction stops this callback from running after that point.
                    logout(context!!)
                    activity!!.finish()
                } else {
                    // context?.let skips the toast when there is no context. Inside it, it is the
                    // Context, while the Timber.e below is outside the let, so it logs the
                    // response object.
                    context?.let {
                        Timber.d("toast:%s", it.getString(R.string.settings_deleteaccount_unknownerror))
                        Toast.makeText(
                            it,
                            R.string.settings_deleteaccount_unknownerror,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    Timber.e("%s", it)
                }
            }, {
                Timber.e(it)
                // UnknownHostException gets the no-connectivity text and SocketTimeoutException
                // the general connectivity text. Every other throwable gets the same unknown-error
                // text as a response with success false.
                when (it) {
                    is UnknownHostException -> {
                        context?.let {
                            Timber.d("toast:%s", it.getString(R.string.misc_error_connectivity_none))
                            Toast.makeText(
                                it,
                                R.string.misc_error_connectivity_none,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    is SocketTimeoutException -> {
                        context?.let {
                            Timber.d("toast:%s", it.getString(R.string.misc_error_connectivity_misc))
                            Toast.makeText(
                                it,
                                R.string.misc_error_connectivity_misc,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    else -> {
                        context?.let {
                            Timber.d("toast:%s", it.getString(R.string.settings_deleteaccount_unknownerror))
                            Toast.makeText(
                                it,
                                R.string.settings_deleteaccount_unknownerror,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * Called with the injected profile on view creation and again with each server response. The
     * email goes into phoneNumberEt. Gender shows the male string only for Sex.male; any other
     * value, null included, shows the female string. A null birthdate leaves the birthday field's
     * text, such as the hint placeholder, unchanged.
     */
    fun showProfile(profile: ModelProfile) {
        binding.nameEt.setText(profile.firstname)
        binding.phoneNumberEt.setText(profile.email)
        // The field is cleared only while it still holds the eight-space placeholder, so a typed
        // password survives later focus changes. Each showProfile call installs this listener
        // again, replacing the earlier one.
        binding.passwordEt.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && binding.passwordEt.text.toString() == "        ")
                binding.passwordEt.setText("")
        }
        binding.genderEt.setText(
            if (profile.sex == Sex.male)
                getString(R.string.fragment_compose_male)
            else
                getString(R.string.fragment_compose_female)
        )
        profile.birthdate?.let {
            binding.birthdayEt.setText(TimeUtils.formatBirthday(it))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Deletion runs only when four things hold: request code 14282, RESULT_OK, non-null data
        // and a delete_account extra that is true (it defaults to false). This path calls
        // deleteAccount with no confirmation dialog.
        if (requestCode == 14282 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("delete_account", false)) {
            deleteAccount()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // placeholders until the profile is shown; the blank password stands for an unchanged one
        binding.nameEt.setText(" ")
        binding.phoneNumberEt.setText(" ")
        binding.passwordEt.setText("        ")
        binding.genderEt.setText(R.string.fragment_registrationdata_hint_gender)
        binding.birthdayEt.setText(R.string.fragment_registrationdata_hint_birthday)

        // The injected profile is shown before the server copy arrives. Any exception is only
        // logged, so the rest of the setup still runs with the placeholders in place.
        try {
            showProfile(profile)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        // With the password input hidden, the field keeps its eight-space placeholder. The save
        // then treats it as valid, and isBlank turns it into a null password in the request body.
        if (!Locations.isEmailRegistrationAllowed()) {
            binding.passwordTil.visibility = View.GONE
        }

        binding.genderEt.setOnClickListener {
            val items = arrayOf(
                getString(R.string.fragment_compose_male),
                getString(R.string.fragment_compose_female)
            )
            // The dialog preselects the entry whose text equals the field. While the field still
            // shows the gender hint, no entry matches and index 0, male, stays selected.
            val gender = binding.genderEt.text.toString()
            var selectedIndex = 0
            items.forEachIndexed { i: Int, s: String ->
                if (s == gender) {
                    selectedIndex = i
                }
            }
            val alert = AlertDialog.Builder(context!!).apply {
                setTitle(R.string.fragment_registrationdata_hint_gender)
                setSingleChoiceItems(
                    items,
                    selectedIndex
                ) { dialog: DialogInterface, which: Int ->
                    selectedIndex = which
                    // The save sends profile.gender, so the choice is put there too.
                    binding.genderEt.setText(items[selectedIndex])
                    // Index 0 maps to Sex.male.name and any other index to Sex.female.name.
                    profile.gender = if (selectedIndex == 0) Sex.male.name else Sex.female.name
                    dialog.dismiss()
                }
            }
            alert.create()
            alert.show()
        }

        binding.birthdayEt.setOnClickListener {
            // The picker starts at profile.birthdate and is shown under the class's simple name as
            // its tag.
            val birthdayPickerDialog = BirthdayPickerDialog().apply {
                birthdate = profile.birthdate
            }
            birthdayPickerDialog.show(parentFragmentManager, BirthdayPickerDialog::class.java.simpleName)
        }
        binding.toolsBtn.setOnClickListener {
            startActivity(
                Intent(
                    it.context,
                    LicensesActivity::class.java
                )
            )
        }

        // Logout needs confirmation: only the positive button calls logout, with the activity as
        // context.
        binding.logoutBtn.setOnClickListener {
            val dialog = DialogFragmentGeneral.Builder(context!!)
                .setTitle(R.string.fragment_settings_logout)
                .setText2(R.string.fragment_settings_logoutmessage)
                .setIcon(R.drawable.ic_warning_32dp)
                .setIconBackground(R.color.warning_red)
                .setCancelable(true)
                .setButtonPositiveText(R.string.fragment_settings_logout)
                .setButtonPositiveTextColor(R.color.warning_red)
                .setButtonListener(object :
                    DialogFragmentGeneral.ButtonListener() {
                    override fun onPositiveClick() {
                        logout(activity!!)
                    }
                })
                .build()
            dialog.show(parentFragmentManager, AccountSettingsFragment::class.java.simpleName)
        }

        binding.saveBtn.setOnClickListener {
            val email = binding.phoneNumberEt.editableText.toString()

            // A valid email is written into profile at once, so it stays there even when another
            // field then fails and the save is cancelled.
            val emailOkay = email.isEmail()
            if (emailOkay) {
                profile.email = email
                binding.phoneNumberEt.error = null
            } else {
                binding.phoneNumberEt.error = getString(R.string.misc_inputerror_email)
            }

            val password = binding.passwordEt.text.toString()
            // Left as the eight-space sentinel or empty, the password counts as valid and is not
            // changed; any other text must pass isPassword to allow saving.
            val pwOkay = if (binding.passwordEt.text.toString() != "        ") {
                val pwValid = password.isPassword()

                // An empty field shows no error text.
                if (!pwValid && password.isNotEmpty()) {
                    binding.passwordEt.error = getString(R.string.misc_inputerror_password)
                } else {
                    binding.passwordEt.error = null
                }
                // For example, "abc" failing isPassword shows the error and gives false, while ""
                // shows no error and gives true.
                pwValid || password.isEmpty()
            } else {
                true
            }

            val name = binding.nameEt.text.toString()
            val nameOkay: Boolean = name.isName()
            if (nameOkay) {
                profile.firstname = name
                binding.nameEt.error = null
            } else {
                // The message is picked by trimmed length: " a " trims to one character and gets
                // the too-short text, while a longer name failing isName gets the invalid-signs
                // text.
                binding.nameEt.error =
                    if (name.trim().length < 2) {
                        getString(R.string.misc_inputerror_username_tooshort)
                    } else {
                        getString(R.string.misc_inputerror_username_invalidsigns)
                    }
            }

            // All three checks run before this point, so each invalid field shows its own error at
            // the same time.
            if (!(pwOkay && emailOkay && nameOkay)) {
                // invalid settings
                return@setOnClickListener
            }
            // isBlank maps both an empty field and the eight-space placeholder to a null password.
            // Name and email are read again from the fields, so they match the values validated
            // above.
            val password2 = binding.passwordEt.text.toString()

            val body = ModelPostProfile(
                name = binding.nameEt.text.toString(),
                residence = profile.residence?.id,
                password = if (password2.isBlank()) null else password2,
                email = binding.phoneNumberEt.text.toString(),
                gender = profile.gender,
                birthday = profile.birthdate?.let {
                    // Joda's monthOfYear is 1-based, 1 to 12, so the month is sent in that range.
                    ModelPostProfile.Birthday(
                        it.year,
                        it.monthOfYear,
                        it.dayOfMonth
                    )
                }
            )

            val request = MyRetrofit.api.updateProfile(body)
            request.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progressDialog = ProgressDialog.show(
                        activity,
                        null,
                        getString(R.string.misc_sending)
                    )
                }
                .doFinally {
                    progressDialog.dismissSafely()
                }
                .autoDispose(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
                .subscribe({
                    // A successful save stores and shows the returned profile; a failure is only
                    // logged and shows the user nothing.
                    Profile.saveProfile(it)
                    showProfile(it)
                }, { Timber.e(it) })

            // This runs right after subscribing, without waiting for the response, and reads
            // profile.sex and profile.birthdate.
            val firebaseAnalytics = Firebase.analytics

            // Any sex other than male or female, null included, is reported as Sex.undefined.name.
            when (profile.sex) {
                Sex.male -> firebaseAnalytics.setUserProperty("gender", Sex.male.name)
                Sex.female -> firebaseAnalytics.setUserProperty("gender", Sex.female.name)
                else -> firebaseAnalytics.setUserProperty("gender", Sex.undefined.name)
            }

            val birthday = profile.birthdate
            birthday?.let {
                // yearsBetween counts only complete years, so someone whose birthday is tomorrow
                // is reported one year younger than the plain difference of the years.
                val diff = Years.yearsBetween(birthday, LocalDate())
                firebaseAnalytics.setUserProperty("age", diff.years.toString())
            }
        }

        binding.deleteAccountBtn.setOnClickListener {
            // If offers is non-zero and the user isn't subscribed, the offer screen opens, with
            // this fragment and the "logout" string passed along. Otherwise the confirmation
            // dialog is shown, and its positive button runs deleteAccount.
            if (configLazy.offers != 0 && !Prefs.isSubscribed())
                OfferActivity.start(it.context, this, null, "logout")
            else {
                val dialog = DialogFragmentGeneral.Builder(context!!)
                    .setTitle(R.string.settings_deleteaccount_title)
                    .setText2(R.string.settings_deleteaccount_message)
                    .setIcon(R.drawable.ic_warning_32dp)
                    .setIconBackground(R.color.warning_red)
                    .setCancelable(true)
                    .setButtonPositiveText(R.string.settings_deleteaccount_confirm)
                    .setButtonPositiveTextColor(R.color.warning_red)
                    .setButtonListener(object :
                        DialogFragmentGeneral.ButtonListener() {
                        override fun onPositiveClick() {
                            deleteAccount()
                        }
                    })
                    .build()
                dialog.show(parentFragmentManager, AccountSettingsFragment::class.java.simpleName)
            }
        }

        binding.termsBtn.setOnClickListener {
            // The launch uses the view's lifecycle scope, so leaving the view cancels the load,
            // and CoroutineErrorHandler is part of its context. The string the loader hands to the
            // callback is opened as HTML.
            viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler) {
                InfoPageLoader.instance.start(activity!!, Type.Terms, getString(R.string.misc_loading)) {
                    openInWebView(this@AccountSettingsFragment, it)
                }
            }
        }

        binding.imprintBtn.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler) {
                InfoPageLoader.instance.start(activity!!, Type.Imprint, getString(R.string.misc_loading)) {
                    openInWebView(this@AccountSettingsFragment, it)
                }
            }
        }

        binding.privacyBtn.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler) {
                InfoPageLoader.instance.start(activity!!, Type.Privacy, getString(R.string.misc_loading)) {
                    openInWebView(this@AccountSettingsFragment, it)
                }
            }
        }

        // The profile is fetched with null password and provider, and the progress dialog here is
        // built from context rather than activity.
        MyRetrofit.api.getOwnProfile(
            password = null,
            provider = null
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressDialog = ProgressDialog.show(
                    context,
                    null,
                    getString(R.string.misc_loading)
                )
            }
            .doFinally {
                progressDialog.dismissSafely()
            }
            .autoDispose(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
            .subscribe({
                Profile.saveProfile(it)
                showProfile(it)
            }, {
                Timber.e(it)
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The HTML is loaded as text/html in UTF-8 with null base and history URLs, inside an
         * AlertDialog that has no buttons. context!! throws if the fragment is detached when this
         * runs.
         */
        fun openInWebView(fragment: AccountSettingsFragment, data: String) {
            WebView(fragment.context!!).apply {
                loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
            }.let {
                val alert = AlertDialog.Builder(fragment.context!!).apply {
                    setView(it)
                }
                alert.create().show()
            }
        }
    }
}
