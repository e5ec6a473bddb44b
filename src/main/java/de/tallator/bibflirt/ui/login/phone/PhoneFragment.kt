/*
 * Collects a phone number for login and hands it to the hosting PhoneLoginActivity to send a
 * verification code. Changes in the country picker and the number field drive whether the send
 * button is enabled. A tap stores the number in app preferences before the code is requested. On
 * view creation it asks the Play Services hint picker for a number and splits any chosen one into
 * a country code and a local part. Between onStart and onStop it keeps a text watcher and a Custom
 * Tabs binding, whose session lets disclaimer links open in a custom tab instead of the in-app
 * terms screen.
 */
package de.tallator.bibflirt.ui.login.phone

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.IntentSenderRequest
import app.analytics2.Analytics
import api.Subscription
import app.base.BaseFragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import app.core.AppUtils
import app.core.bindInsetsAnimation
import app.countrypicker.CountryHelper
import delegates.WeakReferenceDelegate
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import app.core.DebouncedClickListener
import app.core.InsetsPaddingListener
import app.core.findNavControllerSafely
import app.core.hideKeyboard
import app.core.makeToast
import app.core.openCustomTab
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentPhoneBinding
import de.tallator.bibflirt.utils.viewBinding
import logging.AppLog

class PhoneFragment : BaseFragment(R.layout.fragment_phone) {

    /**
     * Set in onCreate; later uses with !! depend on WeakReferenceDelegate still returning the
     * activity.
     */
    private var activity: PhoneLoginActivity? by WeakReferenceDelegate()

    val binding: FragmentPhoneBinding by viewBinding(PhoneFragmentBinder)

    private var phoneTextWatcher: TextWatcher? = null

    /**
     * Zero means nothing has been saved by onPause yet, so onResume skips restoring.
     */
    private var selectedCountryCode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = getActivity() as PhoneLoginActivity
    }

    override fun onPause() {
        super.onPause()

        selectedCountryCode = binding.ccp.selectedCountryCodeAsInt
    }

    override fun onResume() {
        super.onResume()

        if (selectedCountryCode != 0) {
            binding.ccp.setCountryForPhoneCode(selectedCountryCode) // Make the previously selected country code as selected on resume.
        }
    }

    override fun onStart() {
        super.onStart()

        // The connection fills customTabsSession once the service connects, and until then link
        // clicks fall back to navigation; onStop unbinds it again.
        CustomTabsClient.bindCustomTabsService(activity!!, "com.android.chrome", customTabsConnection)
        // Sets the enabled state before any typing, for example when returning to a number already
        // entered.
        updateSendButtonState(this)

        // Added on every onStart and removed in onStop via phoneTextWatcher, so repeated
        // start/stop cycles never stack watchers.
        binding.phoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val countryCode = binding.ccp.phoneNumber?.d
                AppLog.debug("countryCode: %s", countryCode)
                AppLog.debug(
                    "countryCode !in forbiddenPhoneCodes: %s",
                    countryCode != null && countryCode !in forbiddenPhoneCodes
                )
                updateSendButtonState(this@PhoneFragment)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }.also {
            phoneTextWatcher = it
        })
    }

    override fun onStop() {
        super.onStop()

        binding.phoneNumberEt.removeTextChangedListener(phoneTextWatcher) // Remove text change listener when the fragment goes in stopped state.
        activity!!.unbindService(customTabsConnection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics.logEvent(activity, "enter_medium", "medium_name" to "phone")

        val root = binding.root
        ViewCompat.setOnApplyWindowInsetsListener(root, InsetsPaddingListener(root))
        bindInsetsAnimation(binding.sendSmsBtn, binding.disclaimerBtn)

        val ccp = binding.ccp // Set EditText field for validation.
        ccp.setRegisteredPhoneNumberTextView(binding.phoneNumberEt)
        if (ccp.H) {
            ccp.h()
        }

        binding.ccp.setOnCountryChangeListener {
            // Enable "send" button, when user has entered a phone number
            // and when the phone number's country is not in the forbiddenPhoneCodes list below.
            updateSendButtonState(this)
        }

        // Add back navigation handler.
        binding.toolbar.setNavigationOnClickListener {
            findNavControllerSafely(this)?.navigateUp()
        }

        // Make an OTP request with registered phone number.
        binding.sendSmsBtn.setOnClickListener(DebouncedClickListener {
            Analytics.logEvent(activity, "number_sent", null)

            // The number_sent event is already logged even when the tap returns here or at the
            // country check below.
            findNavControllerSafely(this) ?: return@DebouncedClickListener

            // The button is only enabled while this number is non-blank, which the !! relies on.
            val phoneNumber = binding.ccp.number!!

            // Checked again at tap time, so a blocked code is refused even if the button state is
            // stale.
            if (binding.ccp.phoneNumber?.d in forbiddenPhoneCodes) {
                Analytics.logEvent(activity, "number_invalid", null)
                makeToast(
                    0,
                    "Sorry! Not available with this country code: +${binding.ccp.phoneNumber?.d}"
                ).show()
                return@DebouncedClickListener
            }

            // Shows the progress screen first; the number is then written under "phone_no" with
            // apply, which persists asynchronously.
            findNavController().navigate(R.id.actionProgress, null)

            val prefs = Subscription.getAppPrefs()
            val edit = prefs.edit()
            edit.putString("phone_no", phoneNumber)
            edit.apply()

            activity?.sendVerificationCode(phoneNumber)
        })

        binding.disclaimerBtn.movementMethod = object : AppUtils.UrlLinkMovementMethod() {
            override fun onLinkClicked(url: String) {
                activity.hideKeyboard()

                // A connected Custom Tabs session wins; otherwise the URL is passed as "url" to
                // the terms destination, and nothing happens without a nav controller.
                if (customTabsSession != null) {
                    val parsedUrl = Uri.parse(url)
                    parsedUrl.openCustomTab(activity!!, customTabsSession)
                    return
                }

                val navController = findNavControllerSafely(this@PhoneFragment)
                if (navController != null) {
                    val args = Bundle()
                    args.putString("url", url)
                    navController.navigate(R.id.actionShowTerms, args)
                }
            }
        }

        // Any exception while building or launching the hint request is only logged, so the rest
        // of view setup is unaffected.
        try {
            requestPhoneHint()
        } catch (e: Exception) {
            AppLog.error(null, e)
        }
    }

    /**
     * Requests a phone number hint for the user.
     */
    fun requestPhoneHint() {
        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()

        val intent = Credentials.getClient(activity!!).getHintPickerIntent(hintRequest)
        val request = IntentSenderRequest.Builder(intent.intentSender).build()

        // A cancelled picker or a result without a Credential returns without changing the fields;
        // otherwise the credential id is applied as the number.
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            val credential = it.data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY) ?: return@registerForActivityResult

            credential.id?.let(::applyPhoneNumber)
        }.launch(request)
    }

    /**
     * Example: "+4915112345678" loses "+" to become "4915112345678"; if "49" is the longest
     * matching calling code, the field gets "15112345678" and the picker is set to 49.
     */
    fun applyPhoneNumber(phoneNumber: String) {
        var phoneNo = phoneNumber
        if (phoneNo.startsWith('+')) {
            phoneNo = phoneNo.substring(1)
        }

        // Runs after the "+" strip, so "+0049…" loses both prefixes.
        if (phoneNo.startsWith("00")) {
            phoneNo = phoneNo.substring(2)
        }

        var countryCode: String? = null
        // The longest country calling code that starts the number.
        val number = CountryHelper.getAllCountries(context!!).filter { phoneNo.startsWith(it.phoneCode) }.maxByOrNull { it.phoneCode.length }
        if (number != null) {
            countryCode = number.phoneCode
        }

        // With no matching code, the whole digit string goes into the field and the picker keeps
        // its current country.
        phoneNo = phoneNo.substring(countryCode?.length ?: 0)

        binding.phoneNumberEt.setText(phoneNo)

        if (!countryCode.isNullOrEmpty()) {
            binding.ccp.setCountryForPhoneCode(countryCode.toInt())
        }
    }

    companion object {
        /**
         * Empty, so neither the button state nor the tap check currently rejects any code.
         */
        private val forbiddenPhoneCodes: Array<Int> = arrayOf()

        /**
         * Lives in the companion, so it is shared by every instance and outlives a single
         * fragment; it is written only by customTabsConnection.
         */
        private var customTabsSession: CustomTabsSession? = null

        /**
         * Enables sending only when the picker yields a country code that is not forbidden and the
         * number is non-blank.
         */
        fun updateSendButtonState(fragment: PhoneFragment) {
            val code = fragment.binding.ccp.phoneNumber?.d
            fragment.binding.sendSmsBtn.isEnabled =
                code != null && code !in forbiddenPhoneCodes && !fragment.binding.ccp.number.isNullOrBlank()
        }

        private val customTabsConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Warms up the browser process before creating the session used for disclaimer
                // links.
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            // Disconnection leaves customTabsSession as it was.
            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
    }
}
