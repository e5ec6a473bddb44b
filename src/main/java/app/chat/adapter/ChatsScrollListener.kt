/*
 * Loads the next page of chats when the list is scrolled to its end, and shrinks the main
 * activity's floating button during a fling.
 */
package app.chat.adapter

import android.widget.AbsListView
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.main.MainActivity

class ChatsScrollListener(
    private val fragment: ChatsFragment
) : AbsListView.OnScrollListener {

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // True once the last visible row is the last item, e.g. first 10, visible 5, total 15.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Skips empty lists and stops repeat callbacks from starting a second load while one
            // is running.
            if (totalItemCount > 0 && fragment.canLoadMore() && !fragment.isLoading) {
                val adapter = fragment.adapter!!
                // Only tab 0 pages more chats.
                if (adapter.tab == 0) {
                    fragment.isLoading = true
                    // A placeholder chat with chat set to 0 is appended before the load starts.
                    val dummy = ModelChat()
                    dummy.chat = 0
                    adapter.add(dummy)
                    adapter.notifyDataSetChanged()
                    val lastChat = adapter.lastChat
                    fragment.loadChats(lastChat.latest_action, true, reload = false, refreshList = false)
                    fragment.refreshList()
                }
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // State 2 is the fling state.
        if (scrollState == 2) {
            (fragment.activity as MainActivity).shrinkFab()
        }
    }

}
