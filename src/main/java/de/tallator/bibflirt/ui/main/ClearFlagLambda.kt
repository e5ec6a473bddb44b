/*
 * Callback that resets the holder's uploadPromptShown flag to false.
 */
package de.tallator.bibflirt.ui.main

class ClearFlagLambda(
    private val holder: DejavuAdapter.ViewHolderDejavu
) : () -> Unit {
    override fun invoke() {
        holder.uploadPromptShown = false
    }
}
