package app.chat

import androidx.appcompat.widget.s1_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.main.MainActivity

class ChatsScrollListener(private val fragment: ChatsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // The cast requires the fragment to be hosted by MainActivity while it is attached.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            val activity = fragment.activity as MainActivity
            activity.resetFab()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val itemCount = layoutManager.itemCount


        // Only downward scrolls can trigger loading another page.
        if (dy > 0) {
            if (lastVisible >= 0 && lastVisible < itemCount + 3) {
                // fetch next page
                if (fragment.getHasMore() && !fragment.getIsLoading() && fragment.chatsAdapter!!.requestFilter == 0) {
                    // Flagged before posting so later scroll events in the same gesture do not
                    // request the page again.
                    fragment.setIsLoading(true)
                    recyclerView.post(s1_2(fragment, 9))
                }
            }
        }

    }
}
