/*
 * Forces the holder to reload against the adapter's activity, but only when created with reload
 * set to true.
 */
package de.tallator.bibflirt.ui.main

class ReloadAction(
    private val reload: Boolean,
    private val holder: DejavuAdapter.ViewHolderDejavu,
    private val adapter: DejavuAdapter
) : () -> Unit {

    override fun invoke() {
        if (reload) {
            holder.reload(adapter.activity, true)
        }
    }
}
