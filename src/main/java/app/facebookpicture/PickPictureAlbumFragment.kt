/*
 * Lists the current Facebook user's photo albums so the user can open one and pick a picture. Two
 * Graph requests run asynchronously and in parallel, and both callbacks add to albumAdapter.albums
 * and refresh it. The /me request adds one entry per non-empty album. The /me/photos request
 * builds a single "no album" entry and inserts it at index 0, so it stays first whichever response
 * arrives first. The progress indicator is hidden only by the albums callback.
 */
package app.facebookpicture

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import com.facebook.AccessToken
import com.facebook.GraphRequest
import databinding.FragmentPickPictureAlbumBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFacebookAlbum
import app.core.AppUtils
import de.tallator.bibflirt.utils.viewBinding

class PickPictureAlbumFragment : BaseFragment(R.layout.fragment_pick_picture_album) {
    private val binding by viewBinding(FragmentPickPictureAlbumBinding::bind)

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var albumAdapter: AlbumListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.progressIndicator.show()
        binding.recyclerView.visibility = View.GONE
        layoutManager = LinearLayoutManager(context!!)
        binding.recyclerView.layoutManager = layoutManager
        albumAdapter = AlbumListAdapter(parentFragmentManager)
        binding.recyclerView.adapter = albumAdapter

        // Null responses are skipped. Albums are read from the "albums" object of the response;
        // only albums with a positive count are listed.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { o, _ ->
            val data = o?.optJSONObject("albums")?.optJSONArray("data")
            // When the response has no albums, nothing is added, but the loading state still ends
            // below.
            if (data != null && data.length() > 0) {
                for (i in 0 until data.length()) {
                    // Each array element is mapped to AlbumData through Gson; elements that are
                    // not JSON objects give null and are skipped.
                    val album = data.optJSONObject(i)?.let { AppUtils.getGson().fromJson(it.toString(), ModelFacebookAlbum.AlbumData::class.java) }
                    if (album != null && album.count > 0) albumAdapter.albums.add(album)
                }
                albumAdapter.notifyDataSetChanged()
            }
            // The callback can arrive after the fragment has left its activity, so the views are
            // only touched while it is added.
            if (isAdded) {
                binding.progressIndicator.hide()
                binding.recyclerView.visibility = View.VISIBLE
            }
        }.apply {
            parameters = bundleOf(Pair("fields", "albums.fields(count,name,cover_photo.fields(picture,source))"))
        }.executeAsync()
        //Photos which are not in an album
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/photos") { response ->
            // The id 0 is the value PickPicturePhotosFragment maps to /me/photos. The entry's cover
            // is the first photo.
            val photos = response.rawResponse?.let { AppUtils.getGson().fromJson(it, ModelFacebookAlbum.AlbumData.Photos::class.java) }
            val first = photos?.data?.firstOrNull()
            // At least one photo is needed, because the first photo supplies the entry's cover.
            if (photos != null && first != null && isAdded) {
                // The count is the size of this one response page. For example, 5 returned photos
                // give AlbumData(0, 5, the "no album" title, the first photo's picture, photos).
                albumAdapter.albums.add(0, ModelFacebookAlbum.AlbumData(0, photos.data.size, getString(R.string.no_album),
                    ModelFacebookAlbum.AlbumData.CoverPhoto(first.picture), photos))
                albumAdapter.notifyDataSetChanged()
            }
        }.apply {
            parameters = bundleOf(Pair("fields", "images,picture"))
        }.executeAsync()
    }
}
