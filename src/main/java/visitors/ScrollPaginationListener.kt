/*
 * Checks on every scroll whether more visitor entries should be loaded and, if so, asks the
 * fragment's view model for the page after currentPage.
 */
package visitors

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

// Requests the next page once the furthest visible item is within five of the end
internal class ScrollPaginationListener(private val fragment: BriteDorFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Assumes the grid set up by the fragment; a missing layout manager throws a
        // NullPointerException.
        val staggeredGridLayoutManager = (recyclerView.layoutManager as StaggeredGridLayoutManager?)!!
        // Passing null makes the layout manager allocate the array, with one entry per column.
        val intArray = staggeredGridLayoutManager.findLastVisibleItemPositions(null)
        var lastVisibleItem = 0
        for ((index, last) in intArray.withIndex()) {
            // Takes the largest position across columns, e.g. [10, 12, 11] gives 12.
            if (index == 0 || last > lastVisibleItem) lastVisibleItem = last
        }
        val totalItemCount = staggeredGridLayoutManager.itemCount
        val lastPage = fragment.viewModel.currentPage
        val hasMorePages = lastPage < fragment.viewModel.totalPages
        // Skipped while loading or once currentPage reaches totalPages; e.g. 30 items with 25 last
        // visible gives 30 <= 30 and requests a page.
        if (!fragment.viewModel.state.value.isLoading && totalItemCount <= (lastVisibleItem + 5) && !fragment.viewModel.state.value.isLoading && hasMorePages) {
            val currentPage = fragment.viewModel.currentPage
            fragment.viewModel.loadBriteDorPage(currentPage + 1)
        }
    }
}
