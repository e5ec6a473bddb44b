/*
 * Loads further pages of Facebook album photos when the user scrolls down to the end of the list.
 * It reuses the paged GraphRequest stored on the fragment and sets the fragment's isLoading flag
 * so only one page load runs at a time. When the page arrives, it appends the photos to the
 * adapter and stores the request for the following page; a null stored request stops further
 * loading.
 */
package app.facebookpicture

import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.isActiveFragment
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import de.tallator.bibflirt.models.ModelFacebookAlbum

class GalleryScrollListener(private val fragment: PickPicturePhotosFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            // canScrollVertically(1) is false only when the list cannot move further down, that
            // is, when the last row is reached.
            if (fragment.graphRequest != null && !fragment.isLoading && !recyclerView.canScrollVertically(
                    1
                )
            ) {
                fragment.isLoading = true
                fragment.graphRequest!!.callback = (
                    object : GraphRequest.Callback {
                        override fun onCompleted(response: GraphResponse) = appendPage(response)
                    }
                )
                fragment.graphRequest!!.executeAsync()
            }
        }
    }

    /** Appends a page of album photos and keeps the request for the next page. */
    private fun appendPage(response: GraphResponse) {
        // The flag is cleared before the checks, so a response that arrives after the fragment is
        // gone, or has no body, still does not block later loads.
        fragment.isLoading = false
        val json = response.jsonObject?.toString()
        if (isActiveFragment(fragment) && json != null) {
            fragment.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT)
            val photos = AppUtils.getGson().fromJson(json, ModelFacebookAlbum.AlbumData.Photos::class.java)
            val adapter = fragment.photoAdapter
            val data = photos.data
            // The old size is taken before addAll so the inserted range starts right after the old
            // rows; for example, 25 rows plus a page of 25 notifies positions 25 to 49.
            val start = adapter.pictures.size
            adapter.pictures.addAll(data)
            adapter.notifyItemRangeInserted(start, data.size)
        }
    }
}
