/*
 * An API client whose companion holds the tracking endpoint, built from the base URL.
 */
package api

import android.content.Context
import app.util.ApiUrls

class TrackingWebservice(context: Context) : ApiClient(context) {

    companion object {
        val trackingUrl = ApiUrls.getBaseUrl().newBuilder("api2/tracking")!!.build()
    }

}
