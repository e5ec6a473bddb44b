/*
 * Extension that registers a callback for the system default network through ConnectivityManager.
 */
package app.system

import android.net.ConnectivityManager

/**
 * Registers [networkCallback] via [ConnectivityManager.registerDefaultNetworkCallback].
 */
fun ConnectivityManager.registerDefaultCallback(
    networkCallback: ConnectivityManager.NetworkCallback
) {
    registerDefaultNetworkCallback(networkCallback)
}
