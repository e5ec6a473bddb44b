/*
 * Runs from the main activity to log first-login and app-open analytics events, send the stored
 * welcome screen value to the backend once, and report install attribution. Branch's first
 * referring params are compared by click timestamp with the one saved in app prefs: a new
 * timestamp is posted and saved, while a matching one starts a Play install referrer lookup.
 * InstallReferrerListener hands the referrer details to InstallReferrerSender, which sets
 * install_sent and so ends further lookups.
 */
package app.zenrenix

import android.content.SharedPreferences
import androidx.lifecycle.lifecycleScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainActivity
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.analytics.AnalyticsDispatcher
import api.Subscription
import coroutines.AppCoroutineContexts
import io.branch.referral.Branch
import timber.log.Timber

class InstallParamsSender constructor(private val activity: MainActivity) {

    suspend fun invoke() {

        // first_login defaults to true and is not written here, so these registration events fire
        // on every run while the flag is missing or true.
        if (Subscription.getAppPrefs().getBoolean("first_login", true)) {
            Branch.getAutoInstance(activity.applicationContext).userCompletedAction("registration")
            AnalyticsDispatcher.logEvent(activity, "first_login", null)
            AnalyticsDispatcher.logEvent(activity, "sign_up", null)
        }
        AnalyticsDispatcher.logEvent(activity, "app_opened", null)

        val installPrefs = Subscription.getAppPrefs()
        val installParams = Branch.getAutoInstance(activity.applicationContext).firstReferringParams
        // optLong gives 0 when Branch has no click timestamp, equal to the 0 default below, so
        // with nothing saved and no Branch click the referrer lookup runs.
        val clickTimestamp = installParams.optLong("+click_timestamp")
        // The flag is written before the post, so a failed post is not retried on later runs.
        if (!Subscription.getAppPrefs().contains("welcome_screen_sent")) {
            val editor = Subscription.getAppPrefs().edit()
            editor.putInt("welcome_screen_sent", 1)
            editor.apply()
            Subscription.getAppPrefs().getString("welcome_screen", null)?.let {
                postBranch(JSONObject().put("welcome_screen", it).toString())
            }
        }
        when {
            // A matching timestamp means these params were already posted; the referrer is then
            // queried on each run until install_sent is true.
            installPrefs.getLong("+click_timestamp", 0L) == clickTimestamp -> if (!installPrefs.getBoolean("install_sent", false)) {
                val client = InstallReferrerClient.newBuilder(activity).build()
                try {
                    client.startConnection(InstallReferrerListener(
                            client,
                            activity,
                            installPrefs
                    ))
                } catch (e: SecurityException) {
                    // The lookup is skipped for this run only; install_sent stays false, so a
                    // later run tries again.
                    Timber.e(e)
                }

            }
            else -> {
                // The timestamp is saved only after the post returns, so a thrown post leaves it
                // unsaved and the params are posted again next time.
                postBranch(installParams.toString())
                val editor = installPrefs.edit()
                editor.putLong("+click_timestamp", clickTimestamp)
                editor.commit()
            }
        }
    }

    class InstallReferrerListener constructor(
            private val client: InstallReferrerClient,
            private val activity: MainActivity,
            private val preferences: SharedPreferences
    ) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Details are read before endConnection; the send runs in the activity's
            // lifecycleScope, so it is cancelled with the activity.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) try {
                val details = client.installReferrer
                client.endConnection()
                activity.lifecycleScope.launch(AppCoroutineContexts.handler) {
                    InstallReferrerSender(details, preferences)()
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        override fun onInstallReferrerServiceDisconnected() = Unit
    }

    /**
     * Posts a JSON string to the postBranch endpoint; request errors propagate to the caller.
     */
    private suspend fun postBranch(json: String) {
        val body = json.toRequestBody(MyRetrofit.getJsonMediaType())
        MyRetrofit.getApi().postBranch(body)
    }
}
