/*
 * Watches the chats list: it collapses the main activity's FAB when a fling settles and loads the
 * next page near the end. Paging uses fragment state, with hasMore and isLoading gating requests.
 * loadChats gets the last chat's latest_action as the point to continue from.
 */
package app.chat

import de.tallator.bibflirt.models.chat.ModelChat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.main.MainActivity

class ChatsScrollListener(private val fragment: ChatsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            val activity = fragment.activity as MainActivity
            activity.setFabExtended(false)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val itemCount = layoutManager.itemCount


        if (dy > 0) {
            // Fires when one of the last three rows is visible, e.g. itemCount 20 and lastVisible
            // 17; a value of -1 means no row is visible.
            if (lastVisible >= 0 && lastVisible >= itemCount - 3) {
                // fetch next page
                if (fragment.hasMore && !fragment.isLoading && fragment.chatsAdapter!!.requestFilter == 0) {
                    // Set before the post, so scroll callbacks that arrive in the meantime do not
                    // queue a second page load.
                    fragment.isLoading = true
                    // A loading row (chat 0, no latest_action) shows until the page arrives, then the
                    // page after the last listed chat is requested.
                    recyclerView.post {
                        // Runs after the scroll callback, because RecyclerView rejects adapter
                        // changes made during one.
                        val adapter = fragment.chatsAdapter!!
                        // The last real chat is read before the placeholder is appended, because
                        // the placeholder has no latest_action.
                        val lastChat = adapter.chats.last()
                        adapter.chats.add(ModelChat())
                        adapter.notifyItemInserted(adapter.itemCount - 1)
                        fragment.loadChats(lastChat.latest_action, true, false, false)
                    }
                }
            }
        }

    }
}
