/*
 * Callback that starts ProfileActivity from the adapter's activity, using
 * ProfileActivity.IntentBuilder.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.profile.my.ProfileActivity

class OpenProfileLambda(
        private val adapter: DejavuAdapter
) : () -> Unit {

    override fun invoke() {
        adapter.activity.also {
            it.startActivity(ProfileActivity.IntentBuilder.createIntent(it))
        }
    }

}
