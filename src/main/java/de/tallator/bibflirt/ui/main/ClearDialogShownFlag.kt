/*
 * Clears pendingVote on the given note holder each time it is invoked.
 */
package de.tallator.bibflirt.ui.main

class ClearDialogShownFlag(private val holder: ZenreNixAdapter.NoteViewHolder) : () -> Unit {
    override fun invoke() {
        holder.pendingVote = false
    }
}
