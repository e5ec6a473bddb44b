/*
 * Loads the user's credit data from the API, writes the balance, the direct-message price and the
 * subscription end into user preferences, sets the logged-in flag, then runs
 * LoginActivity.setupConfig. The logged-in flag and the config setup are reached only after the
 * credit request and the preference writes succeed.
 */
package app.login.coroutines

import android.widget.Toast
import androidx.core.content.edit
import app.core.ToastFactory
import app.core.dismissSafely
import logging.AppLog
import api.Subscription as AppPreferences
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.LoginActivity

/**
 * queries the payment info and stores in preferences
 */

suspend fun fetchPaymentInfo(loginActivity: LoginActivity) {
    try {
        val creditsResp = MyRetrofit.getApi().getCredits()
        val creditData = creditsResp

        AppPreferences.getUserPrefs().edit {
            putInt("credits", creditData.balance)
            putInt(
                "direct_msg_price",
                creditData.direct_message_price
            )
            AppPreferences.applySubscription(this, creditData.subscribed_until)
        }
        AppPreferences.getAppPrefs().edit { putBoolean("LOGGEDINUSER", true) }
        LoginActivity.setupConfig(loginActivity)
    } catch (exception: Exception) {
        // Any exception skips setupConfig, closes the activity's loading dialog and toasts the
        // exception's message.
        AppLog.logError(null, exception)
        dismissSafely(loginActivity.loadingDialog)
        ToastFactory.makeToast(Toast.LENGTH_SHORT, exception.message).show()
    }
}
