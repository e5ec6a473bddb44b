/*
 * Delegates to the view model's cache repository to fetch counters, with no other logic.
 */
package app.main.background

import de.tallator.bibflirt.ui.main.MainViewModel

class FetchCountersJob(private val viewModel: MainViewModel) {

    suspend fun run() {
        with(viewModel) {
            cache.repository.fetchCounters()
        }
    }
}
