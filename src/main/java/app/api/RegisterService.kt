/*
 * Supplies the registration endpoint URL; requests use BaseWebservice's shared handling unchanged.
 */
package app.api

import android.app.Application
import app.core.BaseUrlProvider
import okhttp3.HttpUrl

class RegisterService(application: Application) : BaseWebservice(application) {

    companion object {
        val registerUrl: HttpUrl = BaseUrlProvider.getBaseUrl().newBuilder("api2/register")!!.build()
    }
}
