/*
 * Calls the notes fragment's loadMore when scrolling brings the last visible item close to the
 * adapter's pinned index. It skips this while a load or refresh is running.
 */
package app.main.background

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.NotesFragment

/**
 * NotesFragment slinkimo klausytojas: jei nevyksta isLoading() ar isRefreshing() ir
 * `layoutManager.j() + itemCount * 0.1 >= pinnedIndex` — kvieciamas loadMore().
 */
internal class NotesScrollListener(
    private val receiver: NotesFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (receiver.isLoading() || receiver.isRefreshing()) {
            return
        }

        val lastVisible = receiver.layoutManager.findLastVisibleItemPosition()

        val itemCount = receiver.adapter!!.itemCount
        val pinnedIndex = receiver.adapter!!.pinnedIndex
        // Example: with 50 items and pinnedIndex 40, the margin adds 5, so loading starts once
        // item 35 is the last visible.
        if (lastVisible.toDouble() + itemCount * 0.1 >= pinnedIndex.toDouble()) {
            receiver.loadMore()
        }
    }
}
