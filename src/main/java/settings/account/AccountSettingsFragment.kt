/*
 * Shows the account settings screen and keeps it in step with the server profile. On view creation
 * it fills the fields with placeholders and binds any profile already assigned. It then fetches
 * the profile from the API, stores it in ProfileHolder and binds it again. Each button and picker
 * gets its own click class wrapped in ClickThrottle(200L, ...), and these classes reach back into
 * the fragment's public binding and profile. Saving goes through the companion's saveProfile,
 * which finishes the activity on success. A custom tabs connection is bound in onStart and unbound
 * in onStop, and its state lives in the companion, so all instances share it.
 */
package settings.account

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import app.binding.FragmentAccountSettingsV2Binding
import de.tallator.bibflirt.utils.viewBinding
import app.dialog.OffboardingDialog
import ge.Logger2
import app.toast.Toaster
import app.util.ClickThrottle
import app.util.ProfileHolder
import app.util.ProgressDialogFactory
import app.util.TimeFormatter
import app.core.dismissSafely
import app.util.lifecycleOf
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pusher.PusherConfig
import retrofit2.Response
import tracking.async.LaunchContext

class AccountSettingsFragment : ToolbarClickedEvent(R.layout.fragment_account_settings_v2) {

    /**
     * Public so the click classes can read and change the view fields; it is built from the
     * fragment's view by the bind function.
     */
    val binding by viewBinding(FragmentAccountSettingsV2Binding::bind)
    /**
     * Public lateinit: reading it before assignment throws, which onViewCreated catches. The API
     * fetch sets it, and BirthdayPickerClick reads it.
     */
    lateinit var profile : ModelProfile
    /**
     * Injected through Koin; used here only to decide whether the password field is shown.
     */
    private val config : ModelConfig by inject()

    /**
     * Holds whichever progress dialog is current. Both the initial load and saveProfile write it,
     * so a later dialog replaces the reference to an earlier one.
     */
    private var progressDialog : Dialog? = null

    companion object {
        /**
         * Set once the service connects. It lives in the companion, so it outlives any single
         * fragment.
         */
        private var customTabsSession: CustomTabsSession? = null

        /**
         * The same object is passed to both bind and unbind. On connect it warms up the client and
         * opens a session without a callback.
         */
        private val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            // A disconnect leaves the stored session in place.
            override fun onServiceDisconnected(name: ComponentName) {}
        }

        /**
         * Takes the fragment to update. After the suspending updateProfile call it reads
         * fragment.activity again, because the fragment may have been detached while waiting. Both
         * a non-success HTTP status and a body whose success is false show the connectivity error
         * toast.
         */
        suspend fun saveProfile(fragment: AccountSettingsFragment, profile : ModelPostProfile) {
            // Requires the fragment to be attached; the !! throws otherwise.
            val activity = fragment.activity!!
            fragment.progressDialog = ProgressDialogFactory.instance.createProgressDialog(activity, fragment.context!!.resources.getString(R.string.misc_sending))

            val response: Response<ModelProfile> = MyRetrofit.instance.api().updateProfile(profile)
            // isSuccessful holds for 2xx statuses, and the body is then taken as non-null.
            if (response.raw().isSuccessful) {
                val model : ModelProfile = response.body()!!
                // Shadows the earlier value to catch a detach during the request. When it is null
                // there is no toast, no save and no finish.
                val activity = fragment.activity
                if (activity != null) {
                    if (model.success) {
                        Toaster.show(R.string.fragment_profile_profileupdate_success, 0)
                        // The returned profile is cached before the activity finishes.
                        ProfileHolder.saveProfile(model)
                        activity.finish()
                    }
                    else {
                        Toaster.show(R.string.misc_error_connectivity_misc, 0)
                    }
                }
            }
            else {
                Toaster.show(R.string.misc_error_connectivity_misc, 0)
            }

            // Reached on every response path, including when the fragment was detached.
            fragment.progressDialog.dismissSafely()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code, with RESULT_OK and a true delete_account extra, leads to the
        // offboarding dialog, which is shown from a coroutine tied to this fragment's lifecycle.
        if (requestCode == 14282) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("delete_account", false)) {
                    lifecycleOf(this).launch(LaunchContext.instance) {
                        val dialog = OffboardingDialog()
                        dialog.show(parentFragmentManager, OffboardingDialog::class.java.name)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in onStop keeps the two calls paired as the fragment starts
        // and stops; the browser package is fixed in the call.
        CustomTabsClient.bindCustomTabsService(
                activity!!,
                "com.android.chrome",
                serviceConnection)
    }

    override fun onStop() {
        super.onStop()
        activity!!.unbindService(serviceConnection)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These placeholders stay until a profile is bound. The password field never receives real
        // data, only this fixed run of spaces.
        binding.nameEt.setText(" ")
        binding.emailEt.setText(" ")
        binding.passwordEt.setText("        ")
        binding.genderEt.setText(R.string.fragment_registrationdata_hint_gender)
        binding.birthdayEt.setText(R.string.fragment_registrationdata_hint_birthday)

        // The profile may not be set yet; it is loaded below in that case.
        try {
            bindProfile(profile)
        }
        catch (e: Exception) {
            Logger2.d(e, null)
        }

        // The password field is hidden when PusherConfig reports push as disabled for the injected
        // config.
        if (!PusherConfig.isPushEnabled(config)) {
            binding.passwordTil.visibility = View.GONE
        }

        // Each listener gets the fragment itself so it can reach the binding and profile.
        binding.genderEt.setOnClickListener(ClickThrottle(200L, GenderPickerClick(this)))
        binding.birthdayEt.setOnClickListener(ClickThrottle(200L, BirthdayPickerClick(this)))
        binding.toolsBtn.setOnClickListener(ClickThrottle(200L, LicensesClick(this)))
        binding.logoutBtn.setOnClickListener(ClickThrottle(200L, LogoutClick(this)))
        binding.saveBtn.setOnClickListener(ClickThrottle(200L, SaveClick(this)))
        binding.deleteAccountBtn.setOnClickListener(ClickThrottle(200L, DeleteAccountClick(this)))
        binding.termsBtn.setOnClickListener(ClickThrottle(200L, TermsClick(this)))
        binding.imprintBtn.setOnClickListener(ClickThrottle(200L, ImprintClick(this)))
        binding.privacyBtn.setOnClickListener(ClickThrottle(200L, PrivacyClick(this)))

        // Shows the loading dialog, fetches the profile with two null arguments, caches it, binds
        // it, then dismisses the dialog. The fetched profile replaces any profile bound earlier.
        lifecycleOf(this).launch(LaunchContext.instance) {
            progressDialog = ProgressDialogFactory.instance.createProgressDialog(context!!, context!!.resources.getString(R.string.misc_loading))
            profile = MyRetrofit.instance.api().getProfileAt(null, null)
            ProfileHolder.saveProfile(profile)
            bindProfile(profile)
            progressDialog.dismissSafely()
        }
    }

    /**
     * Copies name, email, gender and birthday into the fields and attaches the password focus
     * listener. Any sex other than Sex.male shows the female label; for example, a male profile
     * shows fragment_compose_male.
     */
    private fun bindProfile(profile : ModelProfile) {
        binding.nameEt.setText(profile.firstname)
        binding.emailEt.setText(profile.email)
        binding.passwordEt.onFocusChangeListener = FocusListener(this)
        binding.genderEt.setText(if (profile.sex == Sex.male) context!!.resources.getString(R.string.fragment_compose_male) else context!!.resources.getString(R.string.fragment_compose_female))

        // A null birthdate leaves the field's current text, such as the birthday hint placeholder.
        profile.birthdate?.let {
            binding.birthdayEt.setText(TimeFormatter.formatLongDate(it))
        }
    }
}
