package app.listeners2

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.models.message
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import api.AccessTokenManager
import app.core.AppUtils
import app.core.ToastFactory
import df.a_2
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

            if (response.isSuccessful) {
                // This assumes a successful response always has a body. The name shadows the
                // Firebase token passed to the constructor.
                val token = response.body()!!
                a_2.a.g("sendTokenToBackend2")
                AccessTokenManager.saveAccessToken(token)
                PhoneLoginActivity.fetchAndStoreCredits(activity)
            } else {
                val gson = AppUtils.getGson()
                // A missing error body or unparsable JSON throws and lands in the catch below.
                val tokenError = gson.fromJson(
                    response.errorBody()!!.string(),
                    ModelAccessTokenError::class.java
                )
                val message = tokenError.message() ?: "Unknown error 1004 :("
                ToastFactory.makeToast(1, message).show()
                a_2.a.g("sendTokenToBackend3 %s", tokenError)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Payment info is only fetched after a stored token, so a failure stops the login flow
            // here.
            a_2.a.c(null, e)
            ToastFactory.makeToast(1, e.localizedMessage ?: "Unknown error :(").show()
        }
    }
}
