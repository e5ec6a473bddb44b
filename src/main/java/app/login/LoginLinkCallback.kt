package app.login

import android.net.Uri
import app.util.LinkHandler
import app.util.openLink
import de.tallator.bibflirt.ui.login.LoginFragment

/**
 * Opens tapped links with the login screen's shared link options.
 */
class LoginLinkCallback(private val fragment: LoginFragment) : LinkHandler.Callback() {
    override fun openUrl(url: String) {
        Uri.parse(url).openLink(fragment.activity!!, LoginFragment.linkOptions)
    }
}
