/*
 * Hides the keyboard, then opens a tapped terms link in a Custom Tab using the session kept by
 * RegistrationDataFragment, which may be null before the service connects.
 */
package app.registration

import android.net.Uri
import app.core.AppUtils
import app.core.hideKeyboard
import app.core.openCustomTab

class TermsLinkHandler(val fragment: RegistrationDataFragment) : AppUtils.UrlLinkMovementMethod() {
    override fun onLinkClicked(url: String) {
        val context = fragment.activity
        hideKeyboard(context)

        val uri = Uri.parse(url)
        val activity = fragment.activity!!
        uri.openCustomTab(
                activity,
                RegistrationDataFragment.customTabsClient
        )
    }
}
