package de.tallator.bibflirt.utils

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.core.app.ActivityCompat
import logging.AppLog

/**
 * Carries a permission request made outside an activity (e.g. from the location service's
 * notification) to MainActivity, which asks the user and sends the outcome back here: the
 * permissions and grant results ("de.tallator.bibflirt.utils.permissions" / ".grant_results")
 * go to [context] when it takes permission results; otherwise they are only logged.
 */
class RequestPermissionsResultReceiver(private val context: Context, handler: Handler?) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val permissions = resultData?.getStringArray("de.tallator.bibflirt.utils.permissions")
        val grantResults = resultData?.getIntArray("de.tallator.bibflirt.utils.grant_results")
        val callback = context as? ActivityCompat.OnRequestPermissionsResultCallback
        if (permissions != null && grantResults != null && callback != null) {
            callback.onRequestPermissionsResult(resultCode, permissions, grantResults)
        } else {
            AppLog.info("permission result %s: %s %s", resultCode, permissions?.joinToString(), grantResults?.joinToString())
        }
    }
}
