/*
 * Receives the Facebook login result. On success it passes the current access token to
 * FacebookLoginClient together with the activity's login callback. Cancellation does nothing. On
 * error it logs the exception and shows a connectivity toast tagged Code:2.
 */
package app.login

import api.FacebookLoginClient
import com.facebook.AccessToken
import com.facebook.FacebookException
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.login.LoginOtherActivity
import ge.Logger2
import sdk.ResultCallback
import toast.Toaster

class FacebookLoginCallback(private val activity: LoginOtherActivity) : ResultCallback {
	override fun onSuccess(result: Any?) {
		FacebookLoginClient(activity, activity.loginCallback).login(AccessToken.getCurrentAccessToken()!!.token)
	}
	
	override fun onCancel() {
		// nothing to do here
	}
	
	override fun onError(exception: FacebookException) {
		Logger2.instance.log(exception, null)
		val text: CharSequence = activity.resources.getText(R.string.misc_error_connectivity_misc)
		Toaster.make("$text, Code:2", 0).show()
	}
}
