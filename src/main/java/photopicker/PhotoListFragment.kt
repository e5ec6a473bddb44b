/*
 * Shows one album's photos in a three-column grid. On a tap it downloads the full image and
 * returns the file path to the activity. onCreate reads the album id from the arguments.
 * onViewCreated builds the grid, requests the first page with REQUEST_PHOTOS_START and attaches a
 * ScrollPagingListener. That listener reads graphRequest and loading from this fragment to fetch
 * further pages, and onDestroyView removes it and drops the view reference.
 */
package photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coroutines.CoroutineContexts
import app.network.HttpClientProvider
import app.ui.base.LoggingFragment
import app.util.lifecycleOf
import com.facebook.AccessToken
import com.facebook.GraphRequest
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentPickPictureAlbumBinding
import de.tallator.bibflirt.utils.viewBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.sink

class PhotoListFragment : LoggingFragment(R.layout.fragment_pick_picture_album), PhotoAdapter.PhotoSelectListener {

    companion object{
        /**
         * REQUEST_PHOTOS_START goes to the callback of the first request and REQUEST_PHOTOS_PAGING
         * to the callback of each paging request.
         */
        const val REQUEST_PHOTOS_START: Int = 3

        const val REQUEST_PHOTOS_PAGING: Int = 1
    }

    private val binding by viewBinding(FragmentPickPictureAlbumBinding::bind)

    private var adapter: PhotoAdapter? = null

    var recyclerView : RecyclerView? = null

    var albumId: String? = null

    var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * ScrollPagingListener runs this request again for the next page only while it is non-null,
     * and nothing in this class assigns it.
     */
    var graphRequest: GraphRequest? = null

    /**
     * The paging listener sets this to true before it starts a request and starts none while it is
     * true.
     */
    var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments. A missing id falls back to "-1", which
        // the path choice below treats as an ordinary id.
        albumId = arguments!!.getString("album_id", "-1")
    }

    override fun onDestroyView() {
        // Dropping the listener and the reference stops any later use of the destroyed view
        // through them.
        recyclerView?.clearOnScrollListeners()
        recyclerView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            this@PhotoListFragment.recyclerView = binding.recyclerView

            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            recyclerView.layoutManager = layoutManager
            adapter = PhotoAdapter(this@PhotoListFragment)
            recyclerView.adapter = adapter
            progressIndicator.show()
        }

        val id = albumId
        // A null id or "0" both mean the user's own photos, and any other id such as "123" gives
        // "/123/photos".
        val graphPath = if (null == id || "0" == id) "/me/photos" else "/$id/photos"

        GraphRequest.newGraphPathRequest(
            AccessToken.getCurrentAccessToken(),
            graphPath,
            PhotosCallback(this@PhotoListFragment,REQUEST_PHOTOS_START)
        ).apply {
            parameters = bundleOf("fields" to "images,picture")
        }.executeAsync()

        binding.recyclerView.addOnScrollListener(ScrollPagingListener(this))
    }

    override fun onPhotoSelected(source: String) {
        binding.progressIndicator.show()
        lifecycleOf(this).launch(CoroutineContexts.launchContext) {
            val cacheDir = activity!!.externalCacheDir
            val imagePath = withContext(Dispatchers.IO) {
                    // execute blocks until the response arrives, which is why this runs on the IO
                    // dispatcher.
                    val response = HttpClientProvider.getClient(false).newCall(Request.Builder().url(source).build()).execute()
                    // With a fixed name, each selection replaces the file written by the one
                    // before.
                    val fileName = "temp_img.jpg"
                    val outFile = File(cacheDir, fileName)
                    // make sure file doesn't exist
                    if (outFile.exists()){
                        outFile.delete()
                    }
                    response.use {
                        // The !! throws if the response has no body. The whole body is streamed
                        // into the file, and use closes the response afterwards.
                        val source = response.body!!.source()
                        outFile.sink().use { sink -> source.readAll(sink) }
                    }
                    outFile.absolutePath
            }
            // After withContext returns, the code is back on the launch context, so the indicator
            // and the activity result are handled there.
            binding.progressIndicator.hide()
            val data = Intent()
            data.putExtra("response_facebook_image", imagePath)
            // The absolute path is handed back under the key "response_facebook_image", and
            // finishing the activity ends the picker.
            activity!!.setResult(Activity.RESULT_OK, data)
            activity!!.finish()
        }
    }

}
