/*
 * Consumes the given purchase through the adapter host's billing; throws if billing is null.
 */
package app.main.background

import de.tallator.bibflirt.ui.main.DejavuAdapter

class ConsumeAsyncJob(
        private val purchase: u3.m_2,
        private val adapter: DejavuAdapter
) {

    suspend fun run() {
        adapter.host.billing!!.consume(purchase)
    }
}
