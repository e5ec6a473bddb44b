/*
 * Reacts to a password login made during registration: an error triggers one silent retry with the
 * same credentials, a second error shows a connectivity toast, a token records the first login and
 * opens the profile screen, and finishing dismisses the progress dialog.
 */
package app.registration

import android.app.Dialog
import android.content.Intent
import androidx.core.content.edit
import api.getUserPrefs
import app.api.AuthErrorKind
import app.api.TokenListener
import app.core.dismissSafely
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.registration.RegistrationActivity

/**
 * Listener to handle registration login events
 */
class RegistrationLoginCallback(private val progressDialog: Dialog, private val activity: RegistrationActivity,
                                private val email: String, private val password: String
) : TokenListener {
    /**
     * Kept across error calls, so the retry limit holds for the whole life of this callback
     * instance.
     */
    private var retry = 0

    /**
     * On the first error, retry 0 < 1 holds, so the login repeats and retry becomes 1; on the
     * second error, 1 < 1 fails, so the toast shows.
     */
    override fun onError(kind: AuthErrorKind, error: ModelAccessTokenError?) {
        // retry once automatically before showing error message
        if (retry++ < 1) {
            activity.registrationClient!!.loginWithPassword(email, password)
        } else {
            app.core.showToast(R.string.misc_error_connectivity_misc, android.widget.Toast.LENGTH_LONG)
        }
    }

    override fun onStart() {
        // do nothing on start
    }

    override fun onToken(token: ModelAccessToken) {
        // login was successful -> mark the first login and open the profile
        val context = activity

        getUserPrefs().edit {
            putBoolean("tracking_first_login", true)
        }

        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra("branch_io_login", true)
        intent.putExtra(ProfileActivity::class.java.name, false)
        intent.putExtra("send_first_tracking", true)
        context.startActivity(intent)
    }

    override fun onFinish() {
        dismissSafely(progressDialog)
    }
}
