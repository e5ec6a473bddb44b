/*
 * Opens links clicked in the terms text in a Chrome Custom Tab after hiding the keyboard. It
 * passes the fragment's shared session, which stays null until the service connects.
 */
package registration

import android.net.Uri
import app.util.LocationPermissions
import app.core.hideKeyboard
import app.core.openCustomTab

class TermsLinkHandler(private val fragment: RegistrationDataFragment) : LocationPermissions.LinkClickMovementMethod() {

    override fun openUrl(url: String) {
        hideKeyboard(fragment.activity)
        openCustomTab(
            Uri.parse(url),
            fragment.activity!!,
            RegistrationDataFragment.customTabsClient
        )
    }
}
