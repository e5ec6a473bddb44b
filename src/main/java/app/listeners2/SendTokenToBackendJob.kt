/*
 * Exchanges a sign-in token for a backend access token. On success it saves that token and fetches
 * credits; on an error response it parses the error body and shows its message in a toast.
 */
package app.listeners2

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.models.message
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import api.AccessTokenManager
import app.core.AppUtils
import app.core.ToastFactory
import timber.log.Timber
import kotlinx.coroutines.CancellationException

class SendTokenToBackendJob(private val activity: PhoneLoginActivity, private val token: String)
{
    suspend fun run() {
        try {
            val response = MyRetrofit.api.fetchAccessToken(
                activity.resources.getString(R.string.client_id),
                activity.resources.getString(R.string.client_secret),
                "http://www.app.example/oauth/v2/firebaseauthgrant",
                token,
                10019,
                null,
            )

            // Any non-2xx status goes to the else branch.
            if (response.isSuccessful) {
                // This local shadows the constructor's token: the value saved is the response
                // body. A null body throws here and is caught below.
                val token = response.body()!!
                Timber.d("sendTokenToBackend2")
                AccessTokenManager.saveAccessToken(token)
                PhoneLoginActivity.fetchAndStoreCredits(activity)
            } else {
                val gson = AppUtils.getGson()
                // A missing error body or unparsable JSON throws and lands in the catch below.
                val tokenError = gson.fromJson(
                    response.errorBody()!!.string(),
                    ModelAccessTokenError::class.java
                )
                // The fixed fallback text is used when the parsed error has no message.
                val message = tokenError.message() ?: "Unknown error 1004 :("
                ToastFactory.makeToast(1, message).show()
                Timber.d("sendTokenToBackend3 %s", tokenError)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that it is not turned into a toast.
            if (e is CancellationException) throw e
            Timber.e(e)
            ToastFactory.makeToast(1, e.localizedMessage ?: "Unknown error :(").show()
        }
    }
}
