/*
 * Sets up a vertical album list and starts two asynchronous Graph API requests for the signed-in
 * user. One asks for albums with their count, name and cover picture, and the other asks for the
 * user's photos. Their results go to the callbacks built here, with request codes 10 and 2. This
 * code shows the progress indicator and hides the list, and it undoes neither.
 */
package photopicker

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scheduling.CallbackRouter
import app.ui.base.LoggingFragment
import com.facebook.AccessToken
import com.facebook.GraphRequest
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentPickPictureAlbumBinding
import de.tallator.bibflirt.utils.viewBinding

class AlbumListFragment : LoggingFragment(R.layout.fragment_pick_picture_album) {
    private val binding by viewBinding(FragmentPickPictureAlbumBinding::bind)
    private var adapter: AlbumAdapter? = null
    var layoutManager: RecyclerView.LayoutManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            progressIndicator.show()
            recyclerView.gone()
            layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            // The adapter gets parentFragmentManager, so an album tap replaces content in the
            // host's container rather than inside this fragment.
            adapter = AlbumAdapter(parentFragmentManager)
            recyclerView.adapter = adapter
        }

        /* load the user's albums */
        GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(),
            CallbackRouter(this, 10)
        ).apply {
            // The nested field syntax asks for the albums edge with only these subfields,
            // including the picture and source of the cover photo.
            parameters = bundleOf("fields" to "albums.fields(count,name,cover_photo.fields(picture,source))")
        }.executeAsync()

        GraphRequest.newGraphPathRequest(
            AccessToken.getCurrentAccessToken(),
            "/me/photos",
            PhotoOfMeCallback(this, 2)
        ).apply {
            parameters = bundleOf("fields" to "images,picture")
        }.executeAsync()
    }

}
