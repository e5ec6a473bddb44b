/*
 * Fetches the next page of photos when the user scrolls down to the bottom of the grid while no
 * page is loading. It reuses the request stored in the fragment with a new callback.
 */
package photopicker

import androidx.recyclerview.widget.RecyclerView

class ScrollPagingListener(val fragment: PhotoListFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            fragment.graphRequest?.let {
                if (!fragment.loading && !recyclerView.canScrollVertically(1)) {
                    fragment.loading = true
                    it.callback = com.facebook.login.g_2(fragment, PhotoListFragment.REQUEST_PHOTOS_PAGING)
                    it.executeAsync()
                }
            }
        }
    }
}
