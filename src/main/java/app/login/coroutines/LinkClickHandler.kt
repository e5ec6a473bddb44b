/*
 * Opens links clicked in login-screen text in a Custom Tab, reusing LoginFragment's shared
 * customTabsClient.
 */
package app.login.coroutines

import android.net.Uri
import app.core.LinkHelper
import app.core.openCustomTab
import de.tallator.bibflirt.ui.login.LoginFragment

/**
 * Klasse für onClickLink
 *
 */

class LinkClickHandler(val fragment: LoginFragment): LinkHelper.UrlLinkMovementMethod() {
    override fun onLinkClicked(url: String) {
        // Throws if the fragment is no longer attached to an activity.
        openCustomTab(
            url = Uri.parse(url),
            context = fragment.activity!!,
            customTabsClient = LoginFragment.customTabsClient
        )
    }
}
