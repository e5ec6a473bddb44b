/*
 * Handles the Facebook SDK's login outcome for a LoginActivity. On success, the SDK's current
 * access token, if present, is passed as a string to a new LoginService built from the activity
 * and its callback, which takes over the account. Cancel and error both end by re-enabling the
 * Facebook button on the activity's login fragment so the user can try again. Error also logs the
 * exception and shows a short connectivity toast.
 */
package app.login.coroutines

import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import app.api.LoginService
import app.core.ToastFactory
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.login.LoginActivity

/**
 * Klasse für den FacebookCallback registrieren/Einloggen
 * Wenn Login erfolgreich ist, übernimmt LoginService Account
 *
 */

class FacebookLoginCallback2(val loginActivity: LoginActivity) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        AppLog.log("fblogin: loginresult")
        // The token is read from the SDK's global current token, not from loginResult. If it is
        // null, nothing further happens and the button is left as it was.
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            LoginService(loginActivity, loginActivity.callback)
                .loginWithFacebook(accessToken.token)
        }
    }

    override fun onCancel() {
        AppLog.log("fblogin: cancelfb")
        val accessToken2 = AccessToken.getCurrentAccessToken()
        if (accessToken2 != null) {
            LoginService(
                loginActivity,
                loginActivity.callback
            ).loginWithFacebook(accessToken2.token)
        }
        val fragment = loginActivity.loginFragment
        if (fragment != null) {
            fragment.binding.facebookBtn.isEnabled = true
        }
    }

    override fun onError(exception: FacebookException) {
        AppLog.logError(tag = null, throwable = exception)
        ToastFactory.makeToast(
            Toast.LENGTH_SHORT,
            (loginActivity.resources.getString(
                R.string.misc_error_connectivity_misc
            ) + ", Code:2")
        ).show()
        val fragment = loginActivity.loginFragment
        if (fragment != null) {
            fragment.binding.facebookBtn.isEnabled = true
        }
    }
}
