package app.login

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.core.AppUtils
import de.tallator.bibflirt.ui.login.LoginFragment

/**
 * Opens tapped links with the login screen's shared link options.
 */
class LoginLinkCallback(private val fragment: LoginFragment) : AppUtils.UrlLinkMovementMethod() {
    override fun onLinkClicked(url: String) {
        // Opened in a custom tab on the session the login screen keeps warm.
        CustomTabsIntent.Builder(LoginFragment.session).build().launchUrl(fragment.activity!!, Uri.parse(url))
    }
}
