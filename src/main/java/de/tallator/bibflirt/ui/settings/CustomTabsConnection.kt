/*
 * Receives the callback fired once a Custom Tabs service binds, then warms up the browser and
 * opens a session; LicensesActivity binds and unbinds it around its visible lifetime.
 */
package de.tallator.bibflirt.ui.settings

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

class CustomTabsConnection : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(
        name: ComponentName,
        client: CustomTabsClient
    ) {
        // warmup is called before newSession on each client passed in.
        client.warmup(0L)
        client.newSession(null)
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }
}
