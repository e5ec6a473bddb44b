/*
 * Forwards a note row's header click, with the holder's item and icon, to streamCommunicator.
 */
package de.tallator.bibflirt.ui.main

import android.view.View

class HeaderClickHandler(private val receiver: NotesAdapter.ViewHolderNote) : (View) -> Unit {
    override fun invoke(p1: View) {
        receiver.apply { adapter.streamCommunicator.onHeaderClicked(p1, item, icon) }
    }
}
