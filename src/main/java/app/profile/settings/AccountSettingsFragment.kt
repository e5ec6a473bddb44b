/*
 * Settings screen for the account, which binds nine buttons of a scroll view and connects each one
 * to a screen, a dialog, an analytics event or a help page. A Custom Tabs service connection kept
 * in the companion is bound in onStart and unbound in onStop. Once that connection is made, it
 * stores a warmed-up session that the terms and imprint clicks pass to HelpTopic. Account deletion
 * can begin from the delete button or from an activity result that carries the delete_account
 * flag, and both paths open the offboarding dialog.
 */
package app.profile.settings

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.DialogFragment
import api.Subscription
import app.analytics2.Analytics
import app.async.ExceptionHandlers
import app.async.HelpTopic
import app.binding.AccountSettingsBinding
import app.core.DebouncedClickListener2
import app.core.getViewLifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity
import de.tallator.bibflirt.ui.settings.LicensesActivity
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import app.dialogs.OffboardingDialogFragment
import app.dialogs.SignOutDialog
import kotlinx.coroutines.launch

class AccountSettingsFragment : AccountSettingsV2FragmentBase() {

    companion object {
        /**
         * Shared by every instance of the fragment; it stays null until the first connection, and
         * onServiceDisconnected leaves it as it is.
         */
        var customTabsSession: CustomTabsSession? = null
        val customTabsConnection: CustomTabsServiceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, client: CustomTabsClient) {
                // Warms up the browser, then creates the session that the terms and imprint clicks
                // later hand to HelpTopic.open.
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
    }

    /**
     * Builds the binding by hand: each of the nine buttons is looked up by ID, and a missing one
     * throws a NullPointerException naming its resource; the root view must be a ScrollView, or
     * the cast throws.
     */
    private object AccountSettingsBinder : (View) -> AccountSettingsBinding {
        override fun invoke(view: View): AccountSettingsBinding {
            fun missing(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            val deleteAccountBtn = view.findViewById<Button>(R.id.deleteAccountBtn) ?: missing(R.id.deleteAccountBtn)
            val editBtn = view.findViewById<Button>(R.id.editBtn) ?: missing(R.id.editBtn)
            val imprintBtn = view.findViewById<Button>(R.id.imprintBtn) ?: missing(R.id.imprintBtn)
            val logoutBtn = view.findViewById<Button>(R.id.logoutBtn) ?: missing(R.id.logoutBtn)
            val privacyBtn = view.findViewById<Button>(R.id.privacyBtn) ?: missing(R.id.privacyBtn)
            val safetyTipsBtn = view.findViewById<Button>(R.id.safetyTipsBtn) ?: missing(R.id.safetyTipsBtn)
            val submitRequestBtn = view.findViewById<Button>(R.id.submitRequestBtn) ?: missing(R.id.submitRequestBtn)
            val termsBtn = view.findViewById<Button>(R.id.termsBtn) ?: missing(R.id.termsBtn)
            val toolsBtn = view.findViewById<Button>(R.id.toolsBtn) ?: missing(R.id.toolsBtn)
            return AccountSettingsBinding(
                view as ScrollView,
                deleteAccountBtn,
                editBtn,
                imprintBtn,
                logoutBtn,
                privacyBtn,
                safetyTipsBtn,
                submitRequestBtn,
                termsBtn,
                toolsBtn
            )
        }
    }

    /**
     * The delegate is given AccountSettingsBinder, which maps the fragment's view to
     * AccountSettingsBinding.
     */
    private val binding by FragmentViewBindingDelegate(this, AccountSettingsBinder)

    /**
     * Evaluated once when the fragment instance is created, so a subscription change afterwards
     * does not alter the boost_type sent with analytics events.
     */
    val boostType = if (Subscription.isSubscribed()) {
        "boost"
    } else {
        "freemium"
    }

    /**
     * Must be assigned before the edit or delete buttons are clicked; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: ModelProfile

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 14282 with non-null data is handled; a missing
        // delete_account extra counts as false and does nothing.
        if (requestCode == 14282 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("delete_account", false)) {
                // Shown from the view lifecycle scope; exceptions raised in the block go to
                // ExceptionHandlers.reportingHandler.
                getViewLifecycleScope().launch(ExceptionHandlers.reportingHandler) {
                    OffboardingDialogFragment().show(parentFragmentManager, OffboardingDialogFragment::class.java.name)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unbind in onStop; the shared connection's callback fills
        // customTabsSession once the service answers.
        CustomTabsClient.bindCustomTabsService(
            activity!!,
            "com.android.chrome",
            customTabsConnection
        )
    }

    override fun onStop() {
        super.onStop()
        activity!!.unbindService(customTabsConnection)
    }

    override fun onViewCreated(
        view: View,
        arguments: Bundle?
    ) {
        super.onViewCreated(view, arguments)
        binding.editBtn.setOnClickListener(
            DebouncedClickListener2 {
                Analytics.logProfileEvent(
                    it.context,
                    "edit_account_information",
                    profile,
                    "boost_type" to boostType
                )
                startActivity(Intent(it.context, EditAccountSettingsActivity::class.java))
            }
        )
        binding.toolsBtn.setOnClickListener(
            DebouncedClickListener2 {
                startActivity(Intent(it.context, LicensesActivity::class.java))
            }
        )
        binding.logoutBtn.setOnClickListener(
            DebouncedClickListener2 {
                val signOutDialog: DialogFragment = SignOutDialog()
                // fragmentManager is null when the fragment is not attached to a host, and in that
                // case the click shows no dialog.
                val transaction = fragmentManager?.beginTransaction()
                if (transaction != null) {
                    signOutDialog.show(transaction, "verifyProfileWithBadge2PopUp")
                }
            }
        )
        binding.deleteAccountBtn.setOnClickListener(
            DebouncedClickListener2 {
                Analytics.logProfileEvent(
                    it.context,
                    "delete_account_button_click",
                    profile,
                    "boost_type" to boostType
                )
                // Same dialog and tag as the onActivityResult path, shown directly on the click.
                OffboardingDialogFragment().show(parentFragmentManager, OffboardingDialogFragment::class.java.name)
            }
        )
        binding.termsBtn.setOnClickListener(
            DebouncedClickListener2 {
                // customTabsSession can still be null here if the service has not connected yet,
                // and it is passed on as it is.
                HelpTopic.Terms.open(activity!!, customTabsSession)
            }
        )
        binding.imprintBtn.setOnClickListener(
            DebouncedClickListener2 {
                HelpTopic.Imprint.open(activity!!, customTabsSession)
            }
        )
        // These three clicks are handled by separate classes that each receive this fragment.
        binding.safetyTipsBtn.setOnClickListener(
            DebouncedClickListener2(SafetyTipsClick(this))
        )
        binding.submitRequestBtn.setOnClickListener(
            DebouncedClickListener2(SubmitRequestClick(this))
        )
        binding.privacyBtn.setOnClickListener(
            DebouncedClickListener2(app.profile.settings.PrivacyClick(this))
        )
    }
}
