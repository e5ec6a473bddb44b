/*
 * Collects an email and password on a registration screen, checks them locally, then asks the
 * server whether the email is still free before telling the hosting RegistrationActivity to show
 * the final registration step. While the fragment is started it binds to the Chrome Custom Tabs
 * service through one shared companion connection. Once connected, that connection warms up the
 * browser and stores a session, which TermsLinkHandler uses when a terms link is tapped. onStart
 * and onStop must bind and unbind that same connection object. The register button leads to
 * submitForm, whose server check runs in a coroutine on the scope from getViewLifecycleScope.
 */
package app.registration

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import android.os.Bundle
import android.view.View
import app.base.BaseFragment
import app.core.AppContextHolder
import app.core.DebouncedClickListener2
import app.core.InputValidators
import app.core.ToastFactory
import app.core.getViewLifecycleScope
import logging.AppLog
import app.login.coroutines.EditorActionListener
import de.tallator.bibflirt.utils.viewBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentRegistrationDataBinding
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import kotlinx.coroutines.launch

class RegistrationDataFragment : BaseFragment(R.layout.fragment_registration_data) {

    val binding: FragmentRegistrationDataBinding by viewBinding(FragmentRegistrationDataBinding::bind)

    override fun onStart() {
        super.onStart()
        val context = activity!!
        // When the service connects, the companion callback fills customTabsClient, so a link
        // tapped before that happens is opened with a null session.
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", customTabsConnection)
    }

    override fun onStop() {
        super.onStop()
        // Unbinds the single companion connection bound in onStart, so each start and stop must
        // stay paired.
        activity!!.unbindService(customTabsConnection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.registerBtn.setOnClickListener(
            DebouncedClickListener2 {
                submitForm()
            }
        )
        binding.passwordEt.setOnEditorActionListener(
            EditorActionListener(this, 1)
        )
        // Links in the terms text go through TermsLinkHandler, which opens them with the session
        // kept in the companion object.
        binding.termsTv.movementMethod = TermsLinkHandler(this)
    }

    /**
     * Both fields are checked before anything else is decided, so every invalid field shows its
     * error at once; the network check starts only when both pass.
     */
    fun submitForm() {
        val email = binding.emailEt.text.toString()
        val password = binding.passwordEt.text.toString()

        // Check email
        var isValid = InputValidators.emailPattern.matches(email)
        if (!isValid) {
            val error = context!!.resources.getString(R.string.misc_inputerror_email)
            binding.emailEt.error = error
        }

        // Check passwort
        val passwordLength = password.trim().length in 8..100
        if (!passwordLength) {
            val error = context!!.resources.getString(R.string.misc_inputerror_password)
            binding.passwordEt.error = error
        }

        // If both pass
        isValid = if (isValid) passwordLength else false
        if (isValid) {

            // Check if e-mail is available
            val email = binding.emailEt.text.toString()
            val scope = getViewLifecycleScope(this)
            scope.launch {
                try {
                    // Any exception from this call, or from the handling below it, goes to the
                    // catch block and shows a general connectivity toast instead of a field error.
                    val availableResponse = MyRetrofit.getApi().checkEmailAvailable(email)
                    // Continue to the end of the registration if available
                    if (availableResponse.available) {
                        // Assumes the host activity is RegistrationActivity; the cast throws
                        // otherwise, and that exception is caught below.
                        val activity = activity as RegistrationActivity
                        activity.showEndRegistration()

                        // Show error otherwise
                    } else {
                        // The email is taken, so the error appears on the email field and the user
                        // stays on this screen.
                        val error = context!!.resources.getString(R.string.misc_emailerror_notavailable)
                        binding.emailEt.error = error
                    }

                    // If this fails
                } catch (e: Exception) {
                    AppLog.error(null, e)
                    val app = AppContextHolder.getApplication()
                    val res = app.resources
                    val text = res.getText(R.string.misc_error_connectivity_misc)
                    // The form is left as it was, so the user can tap register again to retry.
                    ToastFactory.makeToast(0, text).show()
                }
            }
        }
    }

    companion object {
        /**
         * Holds a CustomTabsSession and stays null until the service connects.
         */
        var customTabsClient: CustomTabsSession? = null
        val customTabsConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // warmup asks the browser to prepare ahead of time; newSession(null) creates a
                // session with no callback.
                client.warmup(0L)
                customTabsClient = client.newSession(null)
            }

            // A disconnect leaves the previous session in customTabsClient.
            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
    }
}
