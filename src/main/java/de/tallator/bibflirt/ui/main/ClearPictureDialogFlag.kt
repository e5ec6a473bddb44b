/*
 * Dismiss callback from NoteClickAction's picture dialog that resets pendingVote so a later tap
 * can show the prompt again.
 */
package de.tallator.bibflirt.ui.main

class ClearPictureDialogFlag(private val holder: ZenreNixAdapter.NoteViewHolder) : () -> Unit {
    override fun invoke() {
        holder.pendingVote = false
    }
}
