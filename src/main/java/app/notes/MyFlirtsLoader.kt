package app.notes

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment

class MyFlirtsLoader(private val fragment: MyNotesFragment) {
    suspend fun load() {
        // If getMyFlirts throws, the spinner stays on and the empty state stays shown.
        fragment.binding.swipeRefresh.isRefreshing = true
        val flirts = MyRetrofit.getApi().getMyFlirts()
        MyNotesFragment.getVotes(fragment, flirts)
        fragment.binding.emptyState.hide()
        fragment.binding.swipeRefresh.isRefreshing = false
    }
}
