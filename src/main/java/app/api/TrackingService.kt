/*
 * Web service whose companion holds the tracking API base URL.
 */
package app.api

import android.app.Application
import app.core.BaseUrlProvider
import okhttp3.HttpUrl

@Suppress("unused")
class TrackingService(application: Application) : BaseWebservice(application) {

    companion object {
        /**
         * Resolved once, relative to the app base URL; the !! throws if "api2/tracking" cannot be
         * resolved against it.
         */
        val trackingBase: HttpUrl =
            BaseUrlProvider.getBaseUrl().newBuilder("api2/tracking")!!.build()
    }
}
