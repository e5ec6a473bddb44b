/*
 * Positive action of the profile-picture dialog: starts ProfileActivity from the ZenreNixAdapter's
 * activity.
 */
package app.zenrenix

import de.tallator.bibflirt.ui.profile.my.ProfileActivity

internal class OpenProfileAction(private val host: ZenreNixAdapter) : () -> Unit {
    override fun invoke() {
        val i = host.activity
        i.startActivity(ProfileActivity.createIntent(i))
    }
}
