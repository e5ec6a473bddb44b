/*
 * Passes item to consumeAsync on the activity's iabHelper, which must already be set.
 */
package app.zenrenix

import de.tallator.bibflirt.ui.main.DejavuAdapter
import n3.r_2

class ConsumeAsyncJob(
    private val adapter: DejavuAdapter,
    private val item: r_2,
) {
    suspend fun run() {
        adapter.activity.iabHelper!!.consumeAsync(item)
    }
}
