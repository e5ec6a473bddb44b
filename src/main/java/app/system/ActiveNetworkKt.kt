package app.system

import android.net.ConnectivityManager
import android.net.Network

/**
 * Returns the currently active [Network], if any.
 */
fun ConnectivityManager.getActiveNetwork(): Network? {
    // Null when the device has no default network at the moment.
    return activeNetwork
}
