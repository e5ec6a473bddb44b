/*
 * Loads the user's credits after login and saves the balance, direct-message price and
 * subscription state to the user preferences. It then schedules tracking at the configured
 * interval, marks the app preferences as logged in and checks for an app update. Any failure
 * dismisses the loading dialog and shows the exception message.
 */
package app.login.coroutines

import android.widget.Toast
import androidx.core.content.edit
import app.core.ToastFactory
import app.core.dismissSafely
import logging.AppLog
import api.Subscription
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.LoginOtherActivity
import de.tallator.bibflirt.work.SendTrackingWorker

suspend inline fun fetchPaymentInfoCoroutine(activity: LoginOtherActivity) {
    try {
        val credits = MyRetrofit.getApi().getCredits()

        // Guthaben, Nachrichtenpreis und Abo-Status speichern
        Subscription.getUserPrefs().edit {
            putInt("credits", credits.balance)
            putInt("direct_msg_price", credits.direct_message_price)

            Subscription.applySubscription(
                this, credits.subscribed_until
            )
        }

        SendTrackingWorker.TrackingScheduler.scheduleTracking(
            activity, activity.config.tracking.sendintervalminutes
        )

        Subscription.getAppPrefs().edit {
            putBoolean("LOGGEDINUSER", true)
        }

        activity.checkAppUpdate()
    } catch (e: Exception) {
        AppLog.error(null, e)
        activity.loadingDialog.dismissSafely()
        ToastFactory.makeToast(Toast.LENGTH_SHORT, e.message).show()
    }
}
