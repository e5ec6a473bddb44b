/*
 * Click handler that forwards the clicked view to the adapter's stream communicator, along with
 * the holder's item and map view.
 */
package de.tallator.bibflirt.ui.main

import android.view.View

internal class MissingDataType(private val holder: NotesAdapter.ViewHolderNote) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val adapter = holder.adapter
        val communicator = adapter.streamCommunicator
        // The holder is read at click time, so the currently bound item is used.
        val model = holder.item
        val imageView = holder.mapView
        communicator.onNoteHeaderClicked(view, model, imageView)
        return
    }
}
