/*
 * Shows the refresh indicator, fetches my flirts, passes them to MyNotesFragment.syncLikes, then
 * turns off the my-flirts state and stops refreshing.
 */
package app.notes

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment

class MyFlirtsLoader(private val fragment: MyNotesFragment) {
    suspend fun run() {
        fragment.binding.srl.startRefresh()
        val flirts = MyRetrofit.getApi().getMyFlirts()
        MyNotesFragment.syncLikes(fragment, flirts)
        fragment.binding.recyclerView.setMyFlirtsState(false)
        fragment.binding.srl.stopRefresh()

    }
}
