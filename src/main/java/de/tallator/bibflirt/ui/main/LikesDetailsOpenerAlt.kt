/*
 * Click handler that opens LikesDetailsActivity from the adapter's fragment with the same note
 * arguments as LikesDetailsOpener.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity

internal class LikesDetailsOpenerAlt(
    private val adapter: ZenreNixAdapter,
    private val holder: ZenreNixAdapter.NoteViewHolder
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        LikesDetailsActivity.start(
            adapter.fragment,
            holder.note.uri,
            holder.note.id,
            holder.note.votes,
            holder.note.voted == 1,
            true
        )
    }
}
