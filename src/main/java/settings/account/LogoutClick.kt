/*
 * Asks for confirmation in a cancelable, warning-styled dialog whose positive button runs
 * LogoutConfirmedListener for the fragment. Nothing more happens unless that button is pressed.
 */
package settings.account

import android.view.View
import app.dialog.GeneralDialogFragment
import app.manager.DialogManager
import de.tallator.bibflirt.R

class LogoutClick(private val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val host = fragment

        val builder = GeneralDialogFragment.Builder(host.activity!!)
                .setTitleText(R.string.fragment_settings_logout)
                .setText(R.string.fragment_settings_logoutmessage)
                .setIcon(R.drawable.ic_warning_32dp)
                .setIconBackgroundColor(R.color.warning_red)
                .setCancelable(true)
                .setPositiveText(R.string.fragment_settings_logout)
                .setPositiveTextColor(R.color.warning_red)
                .setPositiveAction(LogoutConfirmedListener(host))

        // The builder's context serves as both the host passed to DialogManager and the source of
        // its support fragment manager.
        DialogManager.showDialog(builder.context, builder.build(), builder.context.supportFragmentManager)
    }
}
