/*
 * Holds the register endpoint URL, built once from the base URL when the companion first loads.
 */
package api

import android.content.Context
import app.util.ApiUrls

class RegisterClient(context: Context) : ApiClient(context) {
    companion object {
        val registerUrl = ApiUrls.getBaseUrl().newBuilder("api2/register")!!.build()
    }
}
