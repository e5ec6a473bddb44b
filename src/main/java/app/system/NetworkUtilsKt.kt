/*
 * Extensions that forward to ConnectivityManager and NetworkCapabilities members of the same
 * names.
 */
package app.system

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Thin wrappers around [ConnectivityManager] and [NetworkCapabilities] calls.
 */
fun ConnectivityManager.getNetworkCapabilities(network: Network?): NetworkCapabilities? {
    return getNetworkCapabilities(network)
}

fun NetworkCapabilities.hasCapability(capability: Int): Boolean {
    // Inside an extension, a member with the same signature takes precedence, so this calls
    // NetworkCapabilities.hasCapability rather than itself.
    return hasCapability(capability)
}

fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    unregisterNetworkCallback(networkCallback)
}
