/*
 * Runs the email/password and Facebook login screen and the steps that follow a token. The hosted
 * fragment calls onLogin, onPasswordReset or onFacebookLogin. A password login goes through
 * LoginService, whose LoginCallback shows a blocking progress dialog and launches
 * fetchPaymentInfoCoroutine once a token arrives. checkAppUpdate reloads the server config and
 * then calls fetchProfileData, which stores the profile and records first-login state before
 * navigateAfterLogin picks the next screen. loadingDialog is shared across these steps, and a
 * FinishLoginEvent on the EventBus closes the activity while it is registered between onCreate and
 * onDestroy.
 */
package de.tallator.bibflirt.ui.login

import app.analytics2.Analytics
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.api.AuthErrorKind
import app.api.LoginService
import app.api.TokenListener
import branch.BranchHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.evernote.android.state.State
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.ConfigManager
import app.core.CrashlyticsLogger
import app.core.InputValidators
import app.core.ToastFactory
import app.core.UserProfileStore
import app.core.dismissSafely
import app.core.hideKeyboard
import app.core.postToContentView
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.PrivacyPolicyUpdateActivity
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import app.event.FinishLoginEvent
import app.async.ExceptionHandlers
import app.async.SendLocationsTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import app.login.LoginOtherActivityBase
import app.login.coroutines.FacebookLoginCallback
import app.login.coroutines.checkEmailAvailability
import app.login.coroutines.fetchPaymentInfoCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import api.Locations
import api.Subscription
import java.util.Locale

class LoginOtherActivity : LoginOtherActivityBase(), LoginOtherFragment.FragmentLoginOtherEventListener {

    @State
    private var email: String? = null

    lateinit var profile: ModelProfile
    lateinit var config: ModelConfig
    private lateinit var loginFragment: LoginOtherFragment

    /**
     * Null until LoginCallback.onStart creates it; dismissed with dismissSafely on auth errors, on
     * config failures and after the profile step.
     */
    var loadingDialog: Dialog? = null
    /**
     * Assigned in init and fed Facebook activity results in onActivityResult; null until onCreate
     * has called init.
     */
    private var facebookCallbackManager: CallbackManagerImpl? = null

    /**
     * One listener instance is handed to the LoginService that each onLogin call creates.
     */
    val callback: TokenListener = LoginCallback()

    private inner class LoginCallback : TokenListener {
        override fun onStart() {
            // The dialog is not cancelable, so it stays up until one of the error or completion
            // paths dismisses it.
            val binding = ProgressDialogBinding.inflate(getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val text = resources.getText(R.string.misc_loading)
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.text = text
            loadingDialog = MaterialAlertDialogBuilder(this@LoginOtherActivity, R.style.MaterialAlertDialog)
                .setView(binding.root)
                .setCancelable(false)
                .show()
        }

        // Left empty, so the dialog stays visible while the token path makes further network
        // calls.
        override fun onFinish() {
        }

        override fun onError(type: AuthErrorKind, error: ModelAccessTokenError?) {
            loadingDialog.dismissSafely()
            // WRONGUSERNAME shows the localized invalid-login text; every other kind shows the
            // kind's own message.
            if (type == AuthErrorKind.WRONGUSERNAME) {
                ToastFactory.makeToast(1, AppContextHolder.context.resources.getText(R.string.activity_login_invalid)).show()
            } else {
                ToastFactory.makeToast(1, type.message).show()
            }
        }

        override fun onToken(token: ModelAccessToken) {
            // Runs in lifecycleScope, so it is cancelled with the activity; failures go to
            // ExceptionHandlers.ignoringHandler instead of the default handler.
            lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                // Credits first (they mark the user logged in), then the config check.
                fetchPaymentInfoCoroutine(this@LoginOtherActivity)
            }
        }
    }

    suspend fun checkAppUpdate() {
        AppLog.i("setupConfig5")
        // Exceptions from the config request, the JSON parse, or anything fetchProfileData lets
        // through end here: the dialog is dismissed and the exception message is shown as a toast.
        try {
            // Reload the server config; it is only saved when it reports an update.
            val serverConfig = MyRetrofit.api.getConfigString(
                null,
                Locale.getDefault().language,
                Locations.getCountryCode(),
                PriceFormatter.getDeviceId()
            )
            // optBoolean yields false when "update" is missing; then the config is not saved, but
            // the profile is still fetched.
            if (JSONObject(serverConfig).optBoolean("update")) {
                ConfigManager.saveConfig(serverConfig)
            }
            fetchProfileData()
        } catch (e: Exception) {
            AppLog.e(null, e)
            loadingDialog.dismissSafely()
            ToastFactory.makeToast(0, e.message).show()
        }
    }

    private suspend fun fetchProfileData() {
        // Check if we can post location data.
        val location = Locations.getLastLocation()
        // With no known last location, both coordinates stay null and getProfileAt is called with
        // nulls.
        var latitude: Double? = null
        var longitude: Double? = null
        if (location != null) {
            AppLog.i("job SendLocationsTask.execute0")
            AppLog.i("job SendLocationsTask.execute1")
            // Launched on AppScope instead of lifecycleScope, so the upload does not depend on
            // this activity and runs on IO alongside the profile request.
            AppScope.scope.launch(Dispatchers.IO) { SendLocationsTask.sendLocations() }
            latitude = location.latitude
            longitude = location.longitude
        }

        try {
            val userProfile = MyRetrofit.api.getProfileAt(latitude, longitude)
            val sharedPreferences = Subscription.appPrefs
            // A missing key counts as a first login. On a fresh install this reads true, writes
            // false and logs first_login and sign_up, and later logins read false and skip the
            // block.
            val firstLogin = sharedPreferences.getBoolean("first_login", true)
            if (firstLogin) {
                sharedPreferences.edit {
                    putBoolean("first_login", false)
                }
                BranchHelper.getInstance(applicationContext).onFirstLogin()
                Analytics.logEvent(this@LoginOtherActivity, "first_login", null)
                Analytics.logEvent(this@LoginOtherActivity, "sign_up", null)
            }
            // The numeric profile id is converted to a string to serve as the analytics user ID.
            Analytics.setUserId(userProfile.id.toString())
            UserProfileStore.saveProfile(userProfile)
            DiscoveryPrefsStore.updateInterest(userProfile)
            // firstLogin is passed on because the GPS screen is offered only on a first login.
            navigateAfterLogin(userProfile.confirmed, firstLogin)
        } catch (e: Exception) {
            AppLog.e(null, e)
            ToastFactory.makeToast(0, e.message).show()
        }
        // Dismiss the dialog.
        loadingDialog.dismissSafely()
    }

    /**
     * Branches are checked in order and the first match wins. Example: use_gps_screen 'b', a first
     * login and no location permission lead to ActivateGpsActivity, even for an unconfirmed user.
     */
    private fun navigateAfterLogin(isConfirmed: Boolean, firstLogin: Boolean) {
        Subscription
            .userPrefs
            .edit {
                // Written to userPrefs on every call, unlike first_login, which is stored in
                // appPrefs.
                putBoolean("tracking_first_login", true)
            }
        // The GPS screen needs all three conditions: use_gps_screen is 'a' or 'b', this is the
        // first login, and location permission is missing.
        val intent = if (charArrayOf('a', 'b').contains(config.split_group.use_gps_screen) && firstLogin && !PriceFormatter.instance.hasLocationPermissions()) {
            Intent(this, ActivateGpsActivity::class.java).apply {
                putExtra("login_flow", true)
            }
        } else if (!isConfirmed) {
            // User is not confirmed yet, ask for the missing data.
            hideKeyboard(this)
            Intent(this, MissingDataActivity::class.java).apply {
                putExtra("fromregistration", true)
                startActivity(this)
            }
            // The return skips the shared block below, so MissingDataActivity starts without the
            // branch extra or the task-clearing flags, and this activity is not cleared.
            return
        } else if (!profile.hasProfilePicture()) {
            // User does not have a profile picture and should add one.
            Intent(this, AddPictureActivity::class.java)
        } else if (!profile.areTermsAndConditionsAccepted) {
            // If the terms are not yet accepted, show the privacy policy update screen.
            PrivacyPolicyUpdateActivity.createIntent(this)
        } else {
            if (config.start_screen == "dejavu") {
                Intent(this, MainActivity::class.java)
            } else {
                Intent(this, MainActivity::class.java)
            }
        }

        // All remaining branches end here; NEW_TASK with CLEAR_TASK drops the login screens from
        // the back stack.
        intent.apply {
            putExtra("branch_io_login", true)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(this)
        }
    }


    override fun onLogin(email: Editable?, password: Editable?) {
        hideKeyboard(this)
        // Kotlin's toString on a null Editable yields the text "null", which is then sent as that
        // field.
        LoginService(this, callback).loginWithPassword(email.toString(), password.toString())
    }


    /**
     * Registers the Facebook callback manager; this must run before onFacebookLogin or
     * onActivityResult can deliver a Facebook result.
     */
    private fun init() {
        AppLog.d("fblogin: setupfb")

        facebookCallbackManager = CallbackManagerImpl()

        LoginManager.getInstance().apply {
            registerCallback(facebookCallbackManager!!, FacebookLoginCallback(this@LoginOtherActivity))
        }

        setContentView(R.layout.activity_login)

        window.setBackgroundDrawableResource(R.drawable.onboarding_start_bg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // The !! throws if init has not run, and NPEs raised inside the callback manager also
            // land in this catch, which shows a Facebook error toast.
            facebookCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: NullPointerException) {
            AppLog.e(null, e)
            ToastFactory.makeToast(0, AppContextHolder.context.resources.getText(R.string.misc_error_facebook)).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CrashlyticsLogger.setKey("activity", "LoginOtherActivity")
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        init()

        // On first creation a new fragment is added. After recreation it is fetched under the
        // class-name key that onSaveInstanceState wrote, and the !! throws if no fragment was
        // stored.
        if (savedInstanceState == null) {
            loginFragment = LoginOtherFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, loginFragment)
                .commit()
        } else {
            loginFragment = (supportFragmentManager.getFragment(savedInstanceState, LoginOtherFragment::class.java.name) as LoginOtherFragment?)!!
        }

        postToContentView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishLoginEvent(@Suppress("UNUSED_PARAMETER") event: FinishLoginEvent) {
        // Any FinishLoginEvent, delivered on the main thread, closes this screen.
        finish()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // The guard covers state saved before onCreate assigned the fragment; putFragment is
        // called only for an added fragment, because FragmentManager rejects one that is not
        // attached.
        if (::loginFragment.isInitialized) {
            supportFragmentManager.apply {
                if (loginFragment.isAdded) {
                    putFragment(outState, loginFragment::class.java.name, loginFragment)
                }
            }
        }
        super.onSaveInstanceState(outState)
    }


    override fun onPasswordReset(prefill: CharSequence?) {
        MaterialDialog(this@LoginOtherActivity).apply {
            input(
                hintRes = R.string.your_email,
                prefill = prefill,
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ) { _, charSequence ->
                val email = charSequence.toString()

                // A valid address is stored and the availability check is launched. An invalid one
                // reopens this dialog prefilled with the typed text, so "foo@" comes back as
                // "foo@" with an error toast.
                if (InputValidators.emailPattern.matches(charSequence)) {
                    setEmail(email)

                    // Tied to the activity's lifecycleScope, so the check is cancelled if the
                    // activity is destroyed.
                    this@LoginOtherActivity.lifecycleScope.launch {
                        checkEmailAvailability()
                    }
                } else {
                    onPasswordReset(email)
                    ToastFactory.makeToast(0, AppContextHolder.context.resources.getText(R.string.misc_inputerror_email)).show()
                }
            }
            cornerRadius(res = R.dimen.dialog_radius)
            title(R.string.dialogfragment_forgotemail_title)
            message(R.string.dialogfragment_forgotemail_message)
            positiveButton(R.string.dialogfragment_forgotemail_send)
        }.show()
    }

    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String?) {
        this.email = email
    }


    override fun onFacebookLogin() {
        LoginManager.getInstance().apply {
            logInWithReadPermissions(
                this@LoginOtherActivity,
                LoginActivity.PermissionUtils.parsePermissions(config)
            )
        }
    }

}
