/*
 * Shows the photos of one Facebook album in a three-column grid and saves the one the user taps.
 * onCreate reads the album id from the arguments. onViewCreated picks the Graph path, starts an
 * asynchronous request whose PicturesCallback receives this fragment, and attaches a
 * GalleryScrollListener that also holds it. A picked picture goes through onPicturePicked, which
 * shows progress and runs savePictureTask in the view lifecycle scope. onDestroyView detaches the
 * scroll listeners.
 */
package app.facebookpicture

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.ExceptionHandlers
import app.base.BaseFragment
import com.facebook.AccessToken
import com.facebook.GraphRequest
import app.core.getViewLifecycleScope
import databinding.FragmentPickPictureAlbumBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch

class PickPicturePhotosFragment : BaseFragment(R.layout.fragment_pick_picture_album),
    PictureListAdapter.PicturePickedListener {
    val binding by viewBinding(FragmentPickPictureAlbumBinding::bind)

    private var albumId: String? = null

    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var photoAdapter: PictureListAdapter

    private var _recyclerView: RecyclerView? = null
    var isLoading: Boolean = false

    var graphRequest: GraphRequest? = null

    companion object {
        const val ARG_ALBUM_ID: String = "album_id"
    }

    override fun onPicturePicked(s: String) {
        binding.progressIndicator.show()
        // The save is tied to the view lifecycle, so leaving the view cancels it; failures go to
        // ExceptionHandlers.ignoringHandler.
        getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            s.savePictureTask(this@PickPicturePhotosFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without arguments, and a missing key
        // gives "-1".
        albumId = arguments!!.getString(ARG_ALBUM_ID, "-1")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept separately so onDestroyView can reach the list without going through binding.
        _recyclerView = binding.recyclerView
        gridLayoutManager = GridLayoutManager(
            context,
            3
        )
        binding.recyclerView.layoutManager = gridLayoutManager
        photoAdapter = PictureListAdapter(this)
        binding.recyclerView.adapter = photoAdapter
        binding.progressIndicator.show()
        // "0" is the "no album" entry. For example, "0" or null requests /me/photos, "123"
        // requests /123/photos, and the "-1" default requests /-1/photos.
        if (albumId == null || albumId == "0") {
            "/me/photos"
        } else {
            "/$albumId/photos"
        }.let { path ->
            GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                path,
                PicturesCallback(this@PickPicturePhotosFragment)
            ).apply {
                parameters = bundleOf(Pair("fields", "images,picture"))
            }.executeAsync()
        }
        binding.recyclerView.addOnScrollListener(GalleryScrollListener(this))
    }

    override fun onDestroyView() {
        // The scroll listener holds this fragment, so it is removed and the reference dropped
        // before the view goes away.
        _recyclerView?.clearOnScrollListeners()
        _recyclerView = null
        super.onDestroyView()
    }
}
