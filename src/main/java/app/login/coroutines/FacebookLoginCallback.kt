/*
 * Handles the Facebook SDK login outcome for the login screen. On success it passes the current
 * access token to LoginService along with the activity's callback. A cancel does nothing, and an
 * error is logged and shown as a short connectivity toast tagged Code:2.
 */
package app.login.coroutines

import android.widget.Toast
import app.api.LoginService
import app.core.ToastFactory
import logging.AppLog
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.login.LoginOtherActivity

class FacebookLoginCallback(val activity: LoginOtherActivity) :
    FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        // The token comes from the SDK's current token rather than loginResult, and the !! throws
        // if none is set.
        LoginService(activity, activity.callback).loginWithFacebook(
            AccessToken.getCurrentAccessToken()!!.token
        )
    }

    override fun onCancel() {}

    override fun onError(error: FacebookException) {
        AppLog.error(null, error)

        val res = activity.resources.getText(R.string.misc_error_connectivity_misc)

        ToastFactory.makeToast(
            Toast.LENGTH_SHORT, "$res, Code:2"
        ).show()
    }
}
