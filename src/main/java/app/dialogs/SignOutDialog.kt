package app.dialogs

import android.app.Dialog
import android.os.Bundle
import api.AppManager
import app.analytics2.Analytics
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile

/**
 * Asks whether to log out (the account settings' logout button). Confirming logs the event and
 * logs out through AppManager, which ends the session and opens the login screen; cancelling only
 * closes the dialog.
 */
class SignOutDialog : HiltComponentSupportFragment() {

    /** The signed-in user's profile, set by the fragment component on attach. */
    lateinit var profile: ModelProfile

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.fragment_settings_logout)
            .setMessage(R.string.fragment_settings_logoutmessage)
            .setPositiveButton(R.string.fragment_settings_logout) { _, _ -> signOut() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    private fun signOut() {
        val context = requireContext().applicationContext
        Analytics.logProfileEvent(context, "logout", profile)
        AppManager.logout(context)
    }
}
