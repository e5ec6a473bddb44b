/*
 * Lets the user choose a profile picture from the device gallery, the camera or their Facebook
 * photos. onAttach registers a result launcher on the host activity, and the gallery and camera
 * taps launch chooser intents through it; an OK result becomes the activity's own result and the
 * activity finishes. onViewCreated fills the gallery preview from MediaStore, wires up the camera
 * and starts an asynchronous refresh of the Facebook token with AccessTokenChangeListener.
 * loadFacebookPhotos sends two Graph requests whose callbacks receive this fragment, and
 * showFacebookEmptyButton offers a Facebook login instead.
 */
package de.tallator.bibflirt.ui.profile.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentPickPictureTypeBinding
import de.tallator.bibflirt.glide.GlideRequests
import de.tallator.bibflirt.glide.ImageLoaderHost
import app.base.BaseFragment
import de.tallator.bibflirt.ui.facebook.album.AccessTokenChangeListener
import de.tallator.bibflirt.ui.facebook.album.FacebookAlbumsCallback
import de.tallator.bibflirt.ui.facebook.album.FacebookPhotosCallback
import de.tallator.bibflirt.utils.setOnDebouncedClickListener
import de.tallator.bibflirt.utils.viewBinding
import java.io.File

class PickPictureTypeFragment : BaseFragment(R.layout.fragment_pick_picture_type) {
    /**
     * Assigned in onAttach, before onViewCreated sets the click listeners that launch it.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    private val binding by viewBinding(FragmentPickPictureTypeBinding::bind)

    var facebookPhotoIndex = 0
    var facebookLoading = false

    /**
     * Taken in onViewCreated from the host activity, which must implement ImageLoaderHost;
     * showFacebookEmptyButton reads it, so calling that earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var glide: GlideRequests

    /**
     * Without a current token only the login button is shown; otherwise the check below chooses
     * between that button and the two requests.
     */
    fun loadFacebookPhotos() {
        AccessToken.getCurrentAccessToken()?.let { accessToken ->
            if (accessToken.h.contains("user_photos") || !accessToken.g.contains("user_photos")) {
                showFacebookEmptyButton()
            } else {
                // Both values are reset before any request goes out.
                facebookPhotoIndex = 0
                facebookLoading = false

                // Asks for each album's count, id and name, its cover photo's picture and source,
                // and at most one photo.
                GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    FacebookAlbumsCallback(this)
                ).apply {
                    parameters = bundleOf("fields" to "albums.fields(count,id,name,cover_photo.fields(picture,source),photos.fields(name,picture,source).limit(1))")
                }.executeAsync()

                // Runs alongside the album request; the two callbacks can arrive in either order.
                GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/photos",
                    FacebookPhotosCallback(this)
                ).apply {
                    parameters = bundleOf("fields" to "images,picture")
                }.executeAsync()
            }

        } ?: showFacebookEmptyButton()
    }

    fun showFacebookEmptyButton() {
        // Does nothing when there is no activity or it is finishing.
        activity?.let { activity ->
            if (!activity.isFinishing) {
                binding.facebookAlbumContainer.visibility = View.VISIBLE
                binding.facebookItemSubtitleTv.setText(R.string.activity_pick_picture_facebook_subtitle)

                glide
                    .r(R.drawable.ic_facebook_logo)
                    .into(binding.facebookPictureIv)

                // Starts a Facebook login that asks for the user_photos read permission.
                binding.facebookAlbumContainer.setOnDebouncedClickListener {
                    LoginManager.getInstance().logInWithReadPermissions(this@PickPictureTypeFragment.activity!!, listOf("user_photos"))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered on the activity rather than the fragment; non-OK results, such as a cancel,
        // are ignored and the picker stays open.
        activityResultLauncher =
            activity!!.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    activity!!.setResult(Activity.RESULT_OK, result.data)
                    activity!!.finish()
                }
            }
    }

    override fun onPickerReady() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glide = (activity!! as ImageLoaderHost).provideGlide()

        // All columns are returned, newest first by DATE_ADDED.
        val cursor: Cursor? = context!!.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )

        // use closes the cursor when the block ends, even on an exception, and accepts a null
        // cursor.
        cursor.use {
            // A null or empty cursor hides the gallery option entirely.
            if (cursor != null && cursor.count != 0) {
                // With 12 images, 12 serves both as the plural quantity and as the format
                // argument.
                binding.galleryPictureCountTv.text = resources.getQuantityString(
                    R.plurals.activity_pick_picture_count,
                    cursor.count,
                    cursor.count
                )

                // The newest picture serves as the gallery preview
                cursor.moveToFirst()
                // The DATA column holds a file path that Glide loads directly.
                val file = File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))

                glide
                    .k()
                    .load(file)
                    .S()
                    .into(binding.galleryPictureIv)

                binding.galleryAlbumContainer.setOnDebouncedClickListener {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .setType("image/*")

                    val chooserIntent: Intent = Intent.createChooser(galleryIntent, getString(R.string.fragment_profile_choosepicture))

                    activityResultLauncher.launch(chooserIntent)
                }
            } else {
                binding.galleryAlbumContainer.visibility = View.GONE
            }
        }

        binding.galleryCameraContainer.setOnDebouncedClickListener {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // When no app handles image capture, the tap does nothing.
            if (cameraIntent.resolveActivity(context!!.packageManager) != null) {
                val outputDirectory = context!!.externalCacheDir
                // The fixed name means every capture reuses one path in the external cache;
                // deleting first clears the previous shot.
                val outputFile = File(outputDirectory, "temp_img.jpg")

                if (outputFile.exists()) outputFile.delete()

                // Camera apps get a content URI, as a file URI may not leave the app.
                val outputUri = FileProvider.getUriForFile(context!!, "de.tallator.bibflirt.file_provider", outputFile)

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

                val chooserIntent: Intent = Intent.createChooser(cameraIntent, getString(R.string.fragment_profile_choosepicture))
                // The output URI is placed on the chooser as well as on the wrapped camera intent.
                chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

                activityResultLauncher.launch(chooserIntent)
            }
        }

        AccessToken.refreshCurrentAccessTokenAsync(AccessTokenChangeListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
