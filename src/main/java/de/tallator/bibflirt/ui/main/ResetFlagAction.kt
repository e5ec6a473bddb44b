/*
 * A callable that clears the holder's animating flag when invoked.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ResetFlagAction(private val holder: ViewHolderDejavu) : () -> Unit {
    override fun invoke() {
        holder.animating = false
    }
}
