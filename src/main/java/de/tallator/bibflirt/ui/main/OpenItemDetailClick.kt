/*
 * Forwards a click to the adapter's streamCommunicator, together with the holder's item and the
 * header's map image view.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import app.binding.ProfileCardBinding

class OpenItemDetailClick(private val header: ProfileCardBinding, private val holder: ZenreNixAdapter.NoteViewHolder, private val adapter: ZenreNixAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.streamCommunicator.onItemClick(view, holder.item, header.header.mapIv)
    }
}
