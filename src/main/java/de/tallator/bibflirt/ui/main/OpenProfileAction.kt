/*
 * Starts the user's own profile screen from adapter.fragment; NoteClickAction uses it as the
 * picture dialog's positive callback.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.profile.my.ProfileActivity

class OpenProfileAction(private val adapter: ZenreNixAdapter) : () -> Unit {
    override fun invoke() {
        adapter.fragment.startActivity(ProfileActivity.createIntent(adapter.fragment))
    }
}
