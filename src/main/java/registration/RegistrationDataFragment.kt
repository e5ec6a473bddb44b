/*
 * Collects the email and password for registration, checks both locally, and only then starts a
 * coroutine that asks the server whether the email is available. While the fragment is started, it
 * keeps a Chrome Custom Tabs service bound through a companion-level connection. That connection
 * stores a warmed-up session, which TermsLinkHandler uses when a terms link is opened.
 * Register-button clicks pass through ClickThrottle before reaching validateAndRegister.
 */
package registration

import android.content.ComponentName
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import app.ui.base.LoggingFragment
import app.util.ClickThrottle
import app.util.Validators
import app.util.lifecycleOf
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentRegistrationDataBinding
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import kotlinx.coroutines.launch

class RegistrationDataFragment : LoggingFragment(R.layout.fragment_registration_data) {

    private val bindingDelegate = FragmentViewBindingDelegate(this, RegistrationDataBinder)
    val binding: FragmentRegistrationDataBinding by bindingDelegate

    companion object {
        /**
         * Shared by all instances and null until the Chrome service connects; TermsLinkHandler
         * passes it as it is to openCustomTab.
         */
        var customTabsClient: CustomTabsSession? = null
        val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                // Warms the browser up before the session is created, so a later tab launch has
                // less to load.
                client.warmup(0L)
                customTabsClient = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in onStop ties the service connection to the started
        // lifetime; activity!! throws if the fragment is detached.
        CustomTabsClient.bindCustomTabsService(
            activity!!,
            "com.android.chrome",
            serviceConnection
        )
    }

    override fun onStop() {
        super.onStop()
        activity!!.unbindService(serviceConnection)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The listener is wrapped in ClickThrottle, configured with 200L, before it reaches
        // RegisterClickListener.
        binding.registerBtn.setOnClickListener(
            ClickThrottle(200L, RegisterClickListener(this))
        )
        binding.passwordEt
            .setOnEditorActionListener(EditorActionHandler(this))
        binding.termsTv.movementMethod = TermsLinkHandler(this)
    }

    /**
     * Each field is validated separately, so every invalid field gets its own error in one pass.
     * For example, a bad email with a good password marks only the email field and launches
     * nothing.
     */
    fun validateAndRegister() {
        val email: String = binding.emailEt.text.toString()
        val password: String = binding.passwordEt.text.toString()
        val validEmail: Boolean = Validators.isEmailValid(email)
        if (validEmail.not()) {
            binding.emailEt.error =
                context!!.resources.getString(R.string.misc_inputerror_email)
        }
        val validPassword: Boolean = Validators.isPasswordValid(password)
        if (validPassword.not()) {
            binding.passwordEt.error =
                context!!.resources.getString(R.string.misc_inputerror_password)
        }
        if (validEmail && validPassword) {
            val email1 = binding.emailEt.text.toString()
            // The availability check is a suspend call, so it runs in a coroutine launched from
            // lifecycleOf(this).
            lifecycleOf(this).launch {
                EmailAvailabilityCheck(email1, this@RegistrationDataFragment).run()
            }
        }
    }
}
