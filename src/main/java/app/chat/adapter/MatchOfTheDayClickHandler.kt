/*
 * Opens the fragment's match of the day. A preview entry only calls showPreview(true); any other
 * entry launches DirectMessageActivity through motdLauncher with is_motd set and the motd object
 * attached. The fragment's motd must be non-null at click time.
 */
package app.chat.adapter

import android.content.Intent
import android.view.View

import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.dm.DirectMessageActivity

internal class MatchOfTheDayClickHandler(private val fragment: ChatsFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        if (fragment.motd!!.is_preview) {
            fragment.showPreview(true)
        } else {
            fragment.motdLauncher.launch(
                Intent(it.context, DirectMessageActivity::class.java)
                    .putExtra("is_motd", true)
                    .putExtra("motd", fragment.motd!!))
        }
    }

}
