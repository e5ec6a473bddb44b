/*
 * Callback that opens ProfileActivity from the adapter's activity, using the intent built by its
 * IntentBuilder.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.profile.my.ProfileActivity

class OpenProfileAction2(private val adapter: NotesAdapter) : Function0<kotlin.Unit> {
    override fun invoke() {
        adapter.activity.startActivity(ProfileActivity.IntentBuilder.createIntent(adapter.activity));
    }
}
