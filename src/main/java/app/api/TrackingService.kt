package app.api

import android.app.Application
import app.core.ServerUrls
import vd.t_2

@Suppress("unused")
class TrackingService(application: Application) : BaseWebservice(application) {

    companion object {
        /**
         * Built once with the companion; the !! throws if g returns null.
         */
        val trackingBase: t_2 =
            ServerUrls.baseUrl.g("api2/tracking")!!.b()
    }
}
