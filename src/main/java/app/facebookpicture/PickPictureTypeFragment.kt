/*
 * Lets the user choose where a picture comes from and hands the result back to the hosting
 * activity. A gallery pick goes through a chooser, and a camera capture is written to a
 * FileProvider-backed temporary file; both finish the activity with RESULT_OK and the picture Uri
 * as intent data. On view creation the Facebook token is refreshed, and the listener then calls
 * loadFacebookPhotos. That method shows a Facebook login option while user_photos is not usable,
 * or else starts the albums request and the photo count request. Callbacks check isActiveFragment
 * so they do nothing after the view is gone.
 */
package app.facebookpicture

import app.core.DebouncedClickListener
import de.tallator.bibflirt.utils.viewBinding
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import app.base.BaseFragment
import app.binding.FragmentPickPictureTypeBinding
import com.facebook.GraphResponse
import de.tallator.bibflirt.models.ModelFacebookAlbum
import coil.load
import app.core.isActiveFragment
import app.event.ImageLoaders
import app.core.*
import com.facebook.AccessToken
import com.facebook.GraphRequest
import de.tallator.bibflirt.R
import java.io.File

class PickPictureTypeFragment : BaseFragment(R.layout.fragment_pick_picture_type) {
    /**
     * On first access this creates the pics directory. Any leftover tmp.jpg is deleted before the
     * camera is launched, so the camera writes into a fresh file.
     */
    private val tmpFile: File by lazy {
        val dir = File(context!!.filesDir, "pics/").apply {
            // mkdir returns false when the directory already exists; that result is ignored, so
            // repeated access is harmless.
            mkdir()
        }
        File(dir, "tmp.jpg")
    }
    private val tmpUri: Uri by lazy {
        // The camera app receives a content Uri for the file through the FileProvider authority
        // rather than a raw file path.
        FileProvider.getUriForFile(
            context!!,
            "de.tallator.bibflirt.file_provider",
            tmpFile
        )
    }
    /**
     * Stays false until the first photos response after a reset, so onPhotosPage can tell the
     * first response from later ones.
     */
    internal var loadingPhotos = false
    /**
     * Running total of photos counted, shown in countText.
     */
    internal var photoOffset = 0
    private val bindingDelegate = viewBinding(FragmentPickPictureTypeBinding::bind)
    val binding by bindingDelegate

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled pick leaves the activity open. A result without data still finishes with
            // RESULT_OK but has no Uri, as the caller (AddPictureActivity) reads it: the intent's data.
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = Intent().apply {
                it.data?.data?.let {
                    setData(it)
                }
            }
            requireActivity().apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) {
            // The contract yields false when the capture was cancelled or failed; the activity
            // then stays open.
            if (!it) return@registerForActivityResult
            // Returns the same Uri the camera was told to write into.
            val data = Intent().setData(tmpUri)
            requireActivity().apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.galleryAlbumContainer.setOnClickListener(DebouncedClickListener {
            // ACTION_PICK on the external images collection, limited to image types and wrapped in
            // a chooser with a localized title.
            Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                .let {
                    Intent.createChooser(
                        it,
                        context!!.resources.getString(R.string.fragment_profile_choosepicture)
                    )
                }
                .also {
                    pickImageLauncher.launch(it)
                }
        })
        binding.galleryCameraContainer.setOnClickListener(
            DebouncedClickListener {
                tmpFile.delete()
                takePictureLauncher.launch(tmpUri)
            })
        // Facebook photo loading starts only from this listener, after the refresh completes or
        // fails.
        AccessToken.refreshCurrentAccessTokenAsync(AccessTokenRefreshListener(this@PickPictureTypeFragment))
    }


    internal fun loadFacebookPhotos() {
        val token = AccessToken.getCurrentAccessToken()
        // Photos are only loaded when "user_photos" is granted and not declined
        if (token == null
            || !(!token.declinedPermissions.contains("user_photos") &&
                    token.permissions.contains("user_photos"))
        ) {
            this.showFacebookOption()
        } else {
            // Counters are reset before new requests, so a repeated load starts counting from
            // zero.
            photoOffset = 0
            loadingPhotos = false
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), FacebookAlbumsCallback(this))
                .apply {
                    // One request asks for each album's count, id, name, cover picture and one
                    // sample photo; FacebookAlbumsCallback receives the result.
                    parameters = bundleOf("fields" to "albums.fields(count,id,name,cover_photo.fields(picture,source),photos.fields(name,picture,source).limit(1))")
                    executeAsync()
                }
            GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/photos", object : GraphRequest.Callback {
                override fun onCompleted(response: GraphResponse) = onPhotosPage(response)
            }).apply {
                parameters = bundleOf("fields" to "images,picture")
                executeAsync()
            }
        }

    }

    /** Counts the user's own photos page by page and shows the running total. */
    private fun onPhotosPage(response: GraphResponse) {
        if (!isActiveFragment(this)) return
        // On the first response after a reset loadingPhotos is still false, so the layout is made
        // visible only from a later response on.
        if (loadingPhotos) binding.contentLayout.visibility = View.VISIBLE
        loadingPhotos = true
        // Gson returns null for an empty body, which the next line guards against before adding
        // the page size.
        val photos = AppUtils.getGson().fromJson(response.rawResponse, ModelFacebookAlbum.AlbumData.Photos::class.java)
        if (photos != null) photoOffset += photos.data.size
        // photoOffset is both the plural quantity and the format argument; for example, 25 photos
        // picks the "other" plural form and prints 25.
        binding.countText.text = requireContext().resources.getQuantityString(R.plurals.activity_pick_picture_count, photoOffset, photoOffset)
    }

    internal fun showFacebookOption() {
        if (isActiveFragment(this)) {
            binding.facebookAlbumContainer.visibility = View.VISIBLE
            binding.facebookItemSubtitleTv.setText(R.string.activity_pick_picture_facebook_subtitle)
            binding.facebookPictureIv.run {
                load(R.drawable.ic_facebook_logo)
            }
            binding.facebookAlbumContainer.setOnClickListener(DebouncedClickListener {
                // Logging in with the user_photos read permission is what allows a later
                // loadFacebookPhotos to pass the permission check.
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity!!, listOf("user_photos"))
            })
        }
    }

}
