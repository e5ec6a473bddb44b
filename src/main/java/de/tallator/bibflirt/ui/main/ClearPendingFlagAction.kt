/*
 * Zero-argument callback that resets the holder's dialogShown flag to false when invoked.
 */
package de.tallator.bibflirt.ui.main

class ClearPendingFlagAction(private val holder: NotesAdapter.ZenreNixHolder) : Function0<kotlin.Unit> {
    override fun invoke() {
        holder.dialogShown = false;
    }
}
