/*
 * Starts ProfileActivity from the NoteAdapter's activity, using the intent from
 * ProfileActivity.createIntent.
 */
package app.zenrenix

import de.tallator.bibflirt.ui.profile.my.ProfileActivity

internal class OpenOwnProfileAction(private val owner: NoteAdapter) : () -> Unit {
    override fun invoke() {
        val i = owner.activity
        i.startActivity(ProfileActivity.createIntent(i))
    }
}
