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
import de.tallator.bibflirt.utils.viewBinding

/**
 * Lists the user's Facebook albums and a "no album" entry. The two entry types come from two
 * independent Graph requests.
 */
class PickPictureAlbumFragment : BaseFragment(R.layout.fragment_pick_picture_album) {
    private val binding by viewBinding(FragmentPickPictureAlbumBinding::bind)

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var albumAdapter: AlbumListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.progressIndicator.d()
        binding.recyclerView.visibility = View.GONE
        layoutManager = LinearLayoutManager(context!!)
        binding.recyclerView.layoutManager = layoutManager
        albumAdapter = AlbumListAdapter(parentFragmentManager)
        binding.recyclerView.adapter = albumAdapter

        // Null responses are skipped. Albums are read from the "albums" object of the response.
        GraphRequest.c_2.h(
            AccessToken.c_2.b(), { o, _ ->
                if (o != null) {
                    val albumData = o.h.optJSONObject("albums")
                    if (albumData != null) {
                        val data = albumData.optJSONArray("data")
                        if (data != null && data.length() > 0) {
                            val albumList = mutableListOf<AlbumListAdapter.AlbumListItem>()
                            for (i in 0 until data.length()) {
                                val opt = data.optJSONObject(i)
                                if (opt != null) {
                                    // Only albums with a positive count are listed. A missing
                                    // count defaults to 0, so that album is dropped.
                                    val owned = opt.optInt("count", 0)
                                    val name = opt.optString("name")
                                    val id = opt.optString("id")
                                    if (owned > 0 && name != null && id != null) albumList.add(
                                        AlbumListAdapter.AlbumListItem(
                                            id,
                                            name,
                                            opt.optJSONObject("cover_photo")?.optJSONArray("images")
                                                ?.optJSONObject(0)?.optString("source")
                                                ?: opt.optJSONObject("cover_photo")
                                                    ?.optString("picture") ?: ""
                                        )
                                    )
                                }
                            }
                            // Runs only when at least one album came back. Otherwise the list
                            // stays as it was.
                            albumAdapter.setLocalDataSet(albumList)
                        }
                    }
                }
            }
        ).apply {
            // The fields expansion requests just the values the list reads: count, name and the
            // cover URLs.
            this.d = bundleOf(Pair("fields", "albums.fields(count,name,cover_photo.fields(picture,source))"))
        }.d()
        //Photos which are not in an album
        GraphRequest.c_2.g(
            AccessToken.c_2.b(),
            "/me/photos",
            { o, _ ->
                if (o != null) {
                    // The id "0" is the value PickPicturePhotosFragment maps to /me/photos. The
                    // entry's cover is the first photo's coverSource.
                    val photos = PhotoFromAlbumScreen.parseResponse(o)

                    if (photos != null) {
                        val photoList = mutableListOf<AlbumListAdapter.AlbumListItem>()
                        photoList.add(
                            0, AlbumListAdapter.AlbumListItem(
                                "0",
                                getString(R.string.no_album), photos[0].coverSource
                            )
                        )
                        albumAdapter.addItem(photoList[0])
                    }
                }
            }).apply {
            this.d = bundleOf(Pair("fields", "images,picture"))
        }.d()
    }
}
