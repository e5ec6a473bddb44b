/*
 * Opens LikesDetailsActivity from the adapter's activity with the note's uri, id and votes; voted
 * is compared with 1 to give a boolean, and isLove is always true.
 */
package app.zenrenix

import android.view.View
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity

internal class OpenLikesDetailsHandler2(
    private val host: ZenreNixAdapter,
    private val holder: ZenreNixAdapter.LikedNoteHolder,
) : (View) -> Unit {
    override fun invoke(view: View) {
        LikesDetailsActivity.start(
            host.activity,
            holder.note.uri,
            holder.note.id,
            holder.note.votes,
            holder.note.voted == 1,
            isLove = true
        )
    }
}
