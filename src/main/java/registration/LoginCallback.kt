/*
 * Token listener used during registration. When a request finishes it dismisses the dialog. After
 * the first error it asks the status fragment to log in again with the same credentials, and on
 * later errors it shows a connectivity toast. When a token arrives it opens the profile screen.
 */
package registration

import android.app.Dialog
import android.content.Intent
import androidx.core.content.edit
import app.ToastHelper
import app.core.dismissSafely
import api.LoginError
import api.TokenListener
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import pusher.AppConfig

/**
 * Login callback used during registration.
 *
 * Retries submitting its login request once, then shows a connectivity error.
 */
class LoginCallback(private val dialog: Dialog?, private val activity: RegistrationActivity,
                    private val email: String, private val password: String) : TokenListener {

	override fun onStart() {
	}

	override fun onFinish() {
		dismissSafely(dialog)
	}

	/**
	 * Counts the errors this instance has seen and is never reset, so each callback allows one
	 * retry.
	 */
	private var retryCount = 0

	override fun onError(loginError: LoginError, error: ModelAccessTokenError?) {
		/* If this login request wasn't repeated yet, repeat once */
		if (retryCount++ < 1) {
			activity.statusFragment!!.loginWithPassword(email, password)
		}
		else
			ToastHelper.show(R.string.misc_error_connectivity_misc, "resources.getText(id)", 1)
	}

	override fun onTokenReceived(accessToken: ModelAccessToken) {
		// The first-login flag is written to the per-user config before ProfileActivity is
		// started.
		AppConfig.getForUser().edit { putBoolean("tracking_first_login", true) }

		/* Launch the profile activity */
		val homeActivityIntent = Intent(activity, ProfileActivity::class.java)
		homeActivityIntent.putExtra("branch_io_login", true)
		homeActivityIntent.putExtra(ProfileActivity::class.java.name, false)
		homeActivityIntent.putExtra("send_first_tracking", true)
		// Only the new activity is started; the registration activity is not finished here.
		activity.startActivity(homeActivityIntent)
	}

}
