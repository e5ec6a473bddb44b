/*
 * Lets the user choose a picture source: the device gallery, the camera or Facebook albums.
 * Gallery and camera results go back to PhotoPickerActivity, as a content URI or a file path. Once
 * the view is created, the current Facebook token is refreshed, and both outcomes lead to
 * fetchFacebookPictures. That method either starts two Graph requests or shows a login prompt when
 * the user_photos permission is missing.
 */
package photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import app.adapters.ResponseHandler
import app.binding.FragmentPickPictureTypeBinding
import app.scheduling.CallbackAdapter
import app.ui.base.LoggingFragment
import app.util.ClickThrottle
import app.util.isFragmentActive
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import java.io.File

class PickPictureTypeFragment : LoggingFragment(R.layout.fragment_pick_picture_type) {

    /**
     * The file lives under filesDir/pics. mkdir creates that folder on first use. Any old tmp.jpg
     * is deleted before the camera is launched, so the camera writes a fresh file. This needs an
     * attached context.
     */
    private val tempFile by lazy(LazyThreadSafetyMode.NONE) {
        File(File(context!!.filesDir, "pics/").apply { mkdir() }, "tmp.jpg")
    }
    /**
     * The camera writes through this content URI, and the camera result hands on the same file's
     * absolute path.
     */
    private val tempUri by lazy(LazyThreadSafetyMode.NONE) {
        FileProvider.getUriForFile(context!!, "de.tallator.bibflirt.file_provider", tempFile)
    }

    /**
     * The launchers are registered when the fragment is constructed, as the Activity Result API
     * requires. A cancelled pick is ignored.
     */
    private val galleryPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            (requireActivity() as PhotoPickerActivity).finishWithUri(result.data!!.data)
        }
    }

    /**
     * TakePicture reports only success or failure. The image itself is already in tempFile.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            (requireActivity() as PhotoPickerActivity).finishWithPath(tempFile.absolutePath)
        }
    }

    private val binding by FragmentViewBindingDelegate(this, FragmentPickPictureTypeBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.galleryAlbumContainer.setOnClickListener(ClickThrottle(200L) {
            // The chooser wraps a pick intent limited to image MIME types in external storage.
            val intent =
                Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            val intent1 = Intent.createChooser(intent, this@PickPictureTypeFragment.context!!.resources.getString(R.string.fragment_profile_choosepicture))
            galleryPicker.launch(intent1)
        })
        binding.galleryCameraContainer.setOnClickListener(ClickThrottle(200L) {
            // An earlier tmp.jpg is removed, so a failed capture can't leave a stale image behind.
            tempFile.delete()
            cameraLauncher.launch(tempUri)
        })

        AccessToken.refreshCurrentAccessTokenAsync(AccessTokenCallback(this))
    }

    fun fetchFacebookPictures() {
        val currentAccessToken = AccessToken.getCurrentAccessToken()
        // Both conditions must hold: user_photos is granted and not also listed as declined.
        // Otherwise the login prompt is shown.
        if (currentAccessToken != null && !currentAccessToken.declinedPermissions.contains("user_photos") && currentAccessToken.permissions.contains("user_photos")) {
            // The paging state is reset before each new pair of requests.
            photoOffset = 0
            fetchingPhotos = false

            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), CallbackAdapter(this, 11)).apply {
                // For each album, the request asks for count, id, name, the cover photo, and at
                // most one photo.
                this.parameters = bundleOf("fields" to "albums.fields(count,id,name,cover_photo.fields(picture,source),photos.fields(name,picture,source).limit(1))")
                this.executeAsync()
            }
            // The two requests run in parallel, and their responses go to separate handlers bound
            // to this fragment.
            GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/photos", ResponseHandler(this, 3)).apply {
                this.parameters = bundleOf("fields" to "images,picture")
                this.executeAsync()
            }
        } else {
            showFacebookPrompt()
        }
    }

    fun showFacebookPrompt() {
        // The check matters because this runs from async token and Graph callbacks, which may
        // arrive after the view is gone.
        if (isFragmentActive()) {
            // 0 is View.VISIBLE, which reveals the Facebook entry as a login prompt.
            binding.facebookAlbumContainer.visibility = 0
            binding.facebookItemSubtitleTv.setText(R.string.activity_pick_picture_facebook_subtitle)

            s3.b_2.d(binding.facebookPictureIv.context).a(
                b3.h_2.a_2(binding.facebookPictureIv.context)
                    .apply {
                        d(false)
                        c = R.drawable.ic_facebook_logo
                        g(binding.facebookPictureIv)
                    }
                    .b()
            )

            binding.facebookAlbumContainer.setOnClickListener(ClickThrottle(200L) {
                // Asks only for the user_photos read permission, which fetchFacebookPictures
                // checks for.
                LoginManager.getInstance().logInWithReadPermissions(activity!!, listOf("user_photos"))
            })
        }
    }

    /**
     * Cleared by fetchFacebookPictures whenever fresh Facebook requests start.
     */
    var fetchingPhotos = false
    var photoOffset = 0
}
