/*
 * Asks NotesFragment to load more notes as scrolling approaches the adapter's firstUnreadIndex,
 * skipping the check during a refresh or after the stream end.
 */
package app.zenrenix

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.NotesFragment

class NotesScrollListener(val fragment: NotesFragment) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (fragment.isRefreshing()) {
            return
        }
        if (fragment.isStreamEnd()) {
            return
        }

        val lm = fragment.layoutManager
        val pastVisibleItems = lm.k()

        // load more when the position plus 10 % of the item count reaches the threshold
        val LOAD_PRELOAD_THRESHOLD = 0.1
        // With 200 items, 10 % is 20, so a value of 30 triggers loading once firstUnreadIndex is
        // 50 or less.
        if (fragment.adapter!!.itemCount * LOAD_PRELOAD_THRESHOLD + pastVisibleItems >= fragment.adapter!!.firstUnreadIndex) {
            NotesFragment.loadMore(fragment)
        }
    }
}
