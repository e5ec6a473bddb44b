/*
 * Receives a Firebase token result for the phone login screen, logs the token and launches a job
 * in the activity's lifecycle scope that sends it to the backend.
 */
package de.tallator.bibflirt.ui.login.phone

import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.listeners2.SendTokenToBackendJob
import logging.AppLog
import com.google.firebase.auth.GetTokenResult as TokenResult
import kotlinx.coroutines.launch

internal class PhoneTokenCallback constructor(
    private val activity: PhoneLoginActivity
) : (TokenResult) -> Unit {

    override fun invoke(result: TokenResult) {

        AppLog.debug("token:%s", result.token)
        // Throws if the result has no token, so no job starts.
        val token = result.token!!
        AppLog.debug("sendTokenToBackend1 %s", token)

        activity.lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            SendTokenToBackendJob(activity, token).run()
        }
    }
}
