package app.facebookpicture

import androidx.recyclerview.widget.RecyclerView
import app.callbacks4.GraphResponseHandler

class GalleryScrollListener(private val fragment: PickPicturePhotosFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The next page loads only when scrolling down reaches the bottom, a request exists and
        // none is running; isLoading blocks repeat requests.
        if (dy > 0) {
            if (fragment.graphRequest != null && !fragment.isLoading && !recyclerView.canScrollVertically(
                    1
                )
            ) {
                fragment.isLoading = true
                fragment.graphRequest!!.j(
                    GraphResponseHandler(
                        fragment,
                        2
                    )
                )
                fragment.graphRequest!!.d()
            }
        }
    }
}
