/*
 * Trades a custom token for an access token from the backend, sending the client id and secret
 * from the app's resources. On success it stores the token and asks the activity to fetch payment
 * info. Otherwise it decodes the error body into ModelAccessTokenError and shows its message, or a
 * fallback text, in a toast.
 */
package login.phone

import android.widget.Toast
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.models.message
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import pusher.AccessTokenStore
import timber.log.Timber
import toast.ToastUtils
import app.util.LocationPermissions
import kotlinx.coroutines.CancellationException

suspend fun sendTokenToBackend(activity: PhoneLoginActivity, customToken: String) {
    try {
        MyRetrofit.apiService().requestAccessToken(
            activity.resources.getString(R.string.client_id),
            activity.resources.getString(R.string.client_secret),
            "http://www.dating.example/oauth/v2/firebaseauthgrant",
            customToken,
            9725,
            null
        ).also { r ->
            if (r.a.t) {
                // When r.a.t holds, r.b must be non-null. A null throws here and is logged and shown by
                // the catch below.
                r.b!!.also { modelAccessToken ->
                    Timber.d("sendTokenToBackend2")
                    AccessTokenStore.store(modelAccessToken)
                    // Payment info is requested only after the token has been stored.
                    activity.fetchPaymentInfo()
                }
            } else {
                // A null r.c throws at the !! and is handled by the catch below.
                LocationPermissions.gson.e(
                    r.c!!.c(),
                    ModelAccessTokenError::class.java
                ).also { error ->
                    ToastUtils.make(
                        message(error)
                            ?: "Unknown error 1004 :(", Toast.LENGTH_LONG
                    ).show()
                    Timber.d("sendTokenToBackend3 %s", error)
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions, including parse failures, are logged and shown in a toast.
        if (e is CancellationException) throw e
        Timber.e(e)
        // localizedMessage can be null, so a fixed fallback text is shown instead.
        ToastUtils.make(e.localizedMessage ?: "Unknown error :(", Toast.LENGTH_LONG).show()
    }
}
