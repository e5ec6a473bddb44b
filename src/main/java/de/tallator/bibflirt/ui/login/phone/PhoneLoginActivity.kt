/*
 * Runs phone-number sign-in with Firebase Auth. sendVerificationCode starts verification with
 * verificationCallbacks. onCodeSent stores the verification id and resend token, then posts a
 * ProgressEvent that moves the UI to the code step. signInWithCode, or automatic completion, turns
 * the code into a credential for signInWithCredential, whose ID token goes to the listener
 * classes. The companion helpers store credits, fetch config and pick the next screen.
 * verificationId and forceResendingToken are the shared state; they are kept across recreation
 * through @State and the state saver.
 */
package de.tallator.bibflirt.ui.login.phone

import app.analytics2.Analytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import api.Locations
import api.Subscription
import api.getAppPrefs
import api.getUserPrefs
import app.async.ExceptionHandlers
import app.base.BaseActivity
import app.binding.ContainerBinding
import com.evernote.android.state.State
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.ConfigManager
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.PrivacyPolicyUpdateActivity
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.work.SendTrackingWorker
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.launch
import app.listeners2.FetchProfileDataJob
import app.listeners2.PhoneLoginErrorListener
import app.listeners2.PhoneLoginFailureListener
import app.listeners2.SuccessFunctionListener
import logging.AppLog
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

class PhoneLoginActivity : BaseActivity() {

    /**
     * Set by onCodeSent or by state restore; signInWithCode cannot build a credential without it
     * and finishes the activity instead.
     */
    @State
    private var verificationId: String? = null

    /**
     * Passed into the next verifyPhoneNumber call, so a second send after a code was already sent
     * carries the token from the earlier one.
     */
    @State
    private var forceResendingToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * Inflated once, on the main thread, when onCreate calls setContentView; the cast requires the
     * layout root to be a FragmentContainerView, otherwise a ClassCastException is thrown.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_phone_login, null, false)
            ?: throw NullPointerException("rootView")
        ContainerBinding(view as FragmentContainerView)
    }

    private val verificationCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            AppLog.logTree.info("onVerificationCompleted %s %s %s", credential.smsCode, "phone", "phone")
            // Here Firebase supplied a complete credential itself, so sign-in proceeds without
            // signInWithCode or the stored verificationId.
            signInWithCredential(credential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            AppLog.logTree.error(null, e)
            if (e is FirebaseAuthException) {
                // This error code is not shown as a failure: the same ProgressEvent as onCodeSent
                // moves on to the code step, with no dialog or analytics, and verificationId is
                // not updated here.
                if (e.errorCode == "ERROR_ADMIN_RESTRICTED_OPERATION") {
                    EventBus.getDefault().post(ProgressFragment.ProgressEvent(R.id.actionProgressToCode))
                    return
                }
            }

            // Each branch passes finishOnDismiss = true, so closing the dialog leaves the
            // activity; the invalid-credentials dialog shows a title only.
            if (e is FirebaseAuthInvalidCredentialsException) {
                showErrorDialog(e, PHONE_LOGIN_ERROR_INVALID_CREDENTIALS, true)
            } else if (e is FirebaseTooManyRequestsException) {
                showErrorDialog(e, PHONE_LOGIN_ERROR_QUOTA, true)
            } else {
                showErrorDialog(e, PHONE_LOGIN_ERROR_UNKNOWN, true)
            }

            // Only invalid-credential and quota failures are logged to analytics; any other
            // failure gets the dialog alone.
            if (e is FirebaseAuthInvalidCredentialsException) {
                Analytics.logEventWithPairs(
                    activity,
                    "invalid_medium",
                    Pair("medium_name", "phone")
                )
            } else if (e is FirebaseTooManyRequestsException) {
                Analytics.logEventWithPairs(
                    activity,
                    "verification_code_limit_reached",
                    Pair("medium_name", "phone")
                )
            }
        }

        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
            super.onCodeSent(verificationId, token)
            AppLog.logTree.info("onCodeSent %s %s", verificationId, token)
            // The qualified this is needed because the parameter names shadow the activity
            // properties.
            this@PhoneLoginActivity.verificationId = verificationId
            this@PhoneLoginActivity.forceResendingToken = token
            EventBus.getDefault().post(ProgressFragment.ProgressEvent(R.id.actionProgressToCode))
        }
    }

    /**
     * Lets the anonymous callback object and the listeners refer to the activity rather than to
     * the callback object.
     */
    val activity = this

    /**
     * Maps the private error code to a title and an optional message; for example, 1001 gives the
     * quota title and quota text. Any unmatched code, 1005 included, gets the generic title and
     * the exception's localized message. The early return avoids opening a dialog on an activity
     * that is already closing.
     */
    fun showErrorDialog(exception: Exception, errorCode: Int, finishOnDismiss: Boolean) {
        if (isFinishing) {
            return
        }

        val titleId = when (errorCode) {
            PHONE_LOGIN_ERROR_QUOTA -> {
                R.string.phone_login_enter_error_quota_title
            }
            PHONE_LOGIN_ERROR_INVALID_CREDENTIALS -> {
                R.string.phone_login_enter_error_credentials_title
            }
            PHONE_LOGIN_ERROR_INVALID_VERIFICATION_CODE -> {
                R.string.phone_login_enter_code_wrong_title
            }
            PHONE_LOGIN_ERROR_EXPIRED_VERIFICATION_CODE -> {
                R.string.phone_login_enter_error_code_expired_title
            }
            else -> {
                R.string.phone_login_enter_code_error_unknown
            }
        }

        val errorMessage = when (errorCode) {
            PHONE_LOGIN_ERROR_QUOTA -> {
                resources.getString(R.string.phone_login_enter_error_quota)
            }
            PHONE_LOGIN_ERROR_INVALID_CREDENTIALS -> {
                null
            }
            PHONE_LOGIN_ERROR_INVALID_VERIFICATION_CODE -> {
                resources.getString(R.string.phone_login_enter_code_wrong)
            }
            PHONE_LOGIN_ERROR_EXPIRED_VERIFICATION_CODE -> {
                resources.getString(R.string.phone_login_enter_error_code_expired)
            }
            else -> {
                // localizedMessage may be null, in which case the dialog shows only its title.
                exception.localizedMessage
            }
        }

        MaterialDialog(
            this
        ).apply {
            cornerRadius(res = R.dimen.dialog_radius)
            title(titleId)
            if (errorMessage != null) {
                message(text = errorMessage)
            }
            positiveButton(android.R.string.ok)
            // Runs on any dismissal, whether by the OK button or by cancelling; with
            // finishOnDismiss set, onBackPressed leaves the screen.
            onDismiss {
                if (finishOnDismiss) {
                    onBackPressed()
                }
            }
        }.show()
    }

    /**
     * Pairs the entered code with the verificationId stored by onCodeSent. If there is none, a
     * toast is shown, a FatalException is logged and the activity finishes without any sign-in
     * attempt.
     */
    fun signInWithCode(code: String?) {
        verificationId?.let { verificationId ->
            val credential = PhoneAuthProvider.getCredential(verificationId, code)
            signInWithCredential(credential)
        } ?: run {
            ToastFactory.makeToast(
                0,
                AppContextHolder.getContext().resources.getText(R.string.activity_login_failed_try_again)
            ).show()
            val exception = FatalException("Missing verificationId")
            AppLog.logTree.error(null, exception)
            finish()
        }
    }

    fun signInWithCredential(credential: PhoneAuthCredential) {
        val instance = FirebaseAuth.getInstance()
        val language = Locale.getDefault().language
        // Throws if the default locale has an empty language, before Firebase is given a language
        // code for its localized messages.
        Preconditions.checkNotEmpty(language)
        instance.setLanguageCode(language)

        val task = instance.signInWithCredential(credential)
        // Sign-in failure goes to PhoneLoginFailureListener; on success, a null user ends the
        // chain after the analytics event.
        task.addOnSuccessListener { authResult ->
            Analytics.logEvent(activity, "code_valid", null)
            // If the user is null, no token listeners are attached and the success path stops
            // after the analytics event.
            authResult.user?.let {
                // With false, a cached ID token is returned unless it needs refreshing; token
                // success goes to PhoneTokenCallback and token failure to PhoneLoginErrorListener.
                val token = it.getIdToken(false)
                token?.addOnSuccessListener(SuccessFunctionListener(PhoneTokenCallback(activity)))
                    ?.addOnFailureListener(PhoneLoginErrorListener(activity))
            }
        }
            .addOnFailureListener(PhoneLoginFailureListener(activity))
    }

    /**
     * Requests the config for the device language, country code and device id. Only when the JSON
     * has "update" set to true does it save the config, post ProgressEvent(0) and launch
     * FetchProfileDataJob in lifecycleScope with the reporting handler; otherwise it does nothing
     * further.
     */
    suspend fun fetchConfigData() {
        AppLog.logTree.info("setupConfig4")
        try {
            val configData = MyRetrofit.getApi().getConfigString(null,
                Locale.getDefault().language,
                Locations.getCountryCode(),
                PriceFormatter.getDeviceId())
            if (JSONObject(configData).optBoolean("update")) {
                ConfigManager.saveConfig(configData)
                EventBus.getDefault().post(ProgressFragment.ProgressEvent(0))
                lifecycleScope.launch(ExceptionHandlers.reportingHandler, block = FetchProfileDataJob(activity))
            }
        } catch (e: Exception) {
            AppLog.logTree.error(null, e)
            ToastFactory.makeToast(1, e.localizedMessage).show()
        }
    }

    fun getForceResendingToken(): PhoneAuthProvider.ForceResendingToken? {
        return forceResendingToken
    }

    fun getVerificationId(): String? {
        return verificationId
    }

    fun setForceResendingToken(forceResendingToken: PhoneAuthProvider.ForceResendingToken?) {
        this.forceResendingToken = forceResendingToken
    }

    fun setVerificationId(verificationId: String?) {
        this.verificationId = verificationId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.getRoot())
        // Content is drawn behind the system bars, and light-appearance bars mean dark icons over
        // the light background.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The compat controller picks its implementation by API level (30 and up, 26 to 29, below 26).
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true
        Analytics.logEvent(activity, "welcome_phonenumber", null)
    }

    /**
     * Requests an SMS code and waits up to 60 seconds for automatic retrieval; results arrive
     * through verificationCallbacks. A synchronous exception from building or starting
     * verification shows the generic dialog with finishOnDismiss false, so the user stays on the
     * screen and can try again.
     */
    fun sendVerificationCode(phoneNumber: String?) {
        try {
            val instance = FirebaseAuth.getInstance()
            val builder = PhoneAuthOptions.Builder(instance)
            builder.setActivity(activity)
            builder.setPhoneNumber(phoneNumber)
            val timeout = 60L
            val timeUnit = TimeUnit.SECONDS
            builder.setTimeout(timeout, timeUnit)
            builder.setCallbacks(verificationCallbacks)
            // Present only once an earlier onCodeSent has stored a token, so the first request
            // goes out without one.
            forceResendingToken?.let {
                builder.setForceResendingToken(it)
            }
            val options = builder.build()
            PhoneAuthProvider.verifyPhoneNumber(options)
        } catch (exception: Exception) {
            AppLog.logTree.error(null, exception)
            showErrorDialog(exception, PHONE_LOGIN_ERROR_UNKNOWN, false)
        }
    }

    companion object {

        /**
         * Private codes that select the dialog's title and message in showErrorDialog; any other
         * value gets the generic texts.
         */
        private const val PHONE_LOGIN_ERROR_QUOTA = 1001
        private const val PHONE_LOGIN_ERROR_INVALID_VERIFICATION_CODE = 1002
        private const val PHONE_LOGIN_ERROR_EXPIRED_VERIFICATION_CODE = 1003
        private const val PHONE_LOGIN_ERROR_INVALID_CREDENTIALS = 1004
        private const val PHONE_LOGIN_ERROR_UNKNOWN = 1005

        @JvmStatic
        suspend fun fetchAndStoreCredits(activity: PhoneLoginActivity) {
            try {
                val response = MyRetrofit.getApi().getCredits()
                getUserPrefs().edit {
                    putInt("credits", response.balance)
                    putInt("direct_msg_price", response.direct_message_price)
                    Subscription.applySubscription(this, response.subscribed_until)
                }
                getAppPrefs().edit {
                    putBoolean("LOGGEDINUSER", true)
                }
                activity.fetchConfigData()
            } catch (e: Exception) {
                AppLog.logTree.error(null, e)
                ToastFactory.makeToast(1, e.localizedMessage).show()
            }
        }

        @JvmStatic
        fun startTrackingAndLogin(activity: PhoneLoginActivity) {
            SendTrackingWorker.TrackingScheduler.scheduleTracking(
                activity,
                activity.config.tracking.sendintervalminutes
            )
            getAppPrefs().edit {
                putBoolean("LOGGEDINUSER", true)
            }
        }

        @JvmStatic
        fun startNextActivity(
            activity: PhoneLoginActivity,
            hasProfileData: Boolean,
            showGPSScreen: Boolean
        ) {
            AppLog.logTree.info("startNextActivity")
            getUserPrefs().edit {
                putBoolean("tracking_first_login", true)
            }

            // Checked in order: GPS screen, missing profile data, missing picture, unaccepted
            // terms, main screen. For example, split group 'c', with profile data, a picture and
            // accepted terms, reaches MainActivity; both start_screen branches give the same
            // intent.
            val intent =
                if (charArrayOf('a', 'b').contains(activity.config.split_group.use_gps_screen) && showGPSScreen &&
                    !PriceFormatter.instance.hasLocationPermissions()) {
                    Intent(activity, ActivateGpsActivity::class.java).apply {
                        putExtra("login_flow", true)
                    }
                } else if (!hasProfileData) {
                    // This branch starts MissingDataActivity itself and returns, so the login
                    // extra and the task flags below are not applied to it.
                    val missingDataIntent = Intent(activity, MissingDataActivity::class.java).apply {
                        putExtra("fromregistration", true)
                    }
                    activity.startActivity(missingDataIntent)
                    return
                } else if (!activity.profile.hasProfilePicture()) {
                    Intent(activity, AddPictureActivity::class.java)
                } else if (!activity.profile.areTermsAndConditionsAccepted) {
                    PrivacyPolicyUpdateActivity.createIntent(activity)
                } else {
                    when(activity.config.start_screen) {
                        "dejavu" -> Intent(activity, MainActivity::class.java)
                        else -> Intent(activity, MainActivity::class.java)
                    }
                }
            intent.putExtra("branch_io_login", true)
            // Clearing the task removes the login activities, so Back from the next screen does
            // not return to login.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }

    }

}
