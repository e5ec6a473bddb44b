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
import app.callbacks2.GraphCompletionHandler
import app.callbacks4.MultiCallback
import app.core.isActiveFragment
import app.event.ImageLoaders
import app.core.*
import com.facebook.AccessToken
import com.facebook.GraphRequest
import de.tallator.bibflirt.R
import java.io.File

class PickPictureTypeFragment : BaseFragment(R.layout.fragment_pick_picture_type) {
    /**
     * On first access this creates the pics directory and deletes any leftover tmp.jpg, so the
     * camera writes into a fresh file.
     */
    private val tmpFile: File by lazy {
        val dir = File(context!!.filesDir, "pics/").apply {
            mkdir()
        }
        File(dir, "tmp.jpg").apply { delete() }
    }
    /**
     * The camera app writes through this content URI. getUriForFile throws if the authority has no
     * matching FileProvider.
     */
    private val tmpUri: Uri by lazy {
        FileProvider.getUriForFile(
            context!!,
            "de.tallator.bibflirt.file_provider",
            tmpFile
        )
    }
    internal var loadingPhotos = false
    internal var photoOffset = 0
    private val bindingDelegate = viewBinding(FragmentPickPictureTypeBinding::bind)
    val binding by bindingDelegate

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled pick leaves the activity open. A result without data still finishes with
            // RESULT_OK but has no RESPONSE_DATA extra.
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = Intent().apply {
                it.data?.let {
                    putExtra(UploadPictureCommand.RESPONSE_DATA, it)
                }
            }
            requireActivity().apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) {
            // TakePicture reports false when no image was saved. On success the picture is at
            // tmpUri.
            if (!it) return@registerForActivityResult
            val data = Intent().apply {
                putExtra(UploadPictureCommand.RESPONSE_DATA, tmpUri)
            }
            requireActivity().apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.galleryAlbumContainer.setOnClickListener(DebouncedClickListener {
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
                takePictureLauncher.launch(tmpUri)
            })
        // The registered listener calls loadFacebookPhotos from both of its callbacks.
        x3.e_2.f.a().a(AccessTokenRefreshListener(this@PickPictureTypeFragment))
    }


    internal fun loadFacebookPhotos() {
        val token = AccessToken.c_2.b()
        // Photos are only loaded when "user_photos" is granted and not declined
        if (token == null
            || !(!token.f.contains("user_photos") &&
                    token.e.contains("user_photos"))
        ) {
            this.showFacebookOption()
        } else {
            // Paging state is reset, so a reload starts again from the first page.
            photoOffset = 0
            loadingPhotos = false
            // This albums request asks for count, cover and one photo per album.
            GraphRequest.c_2.h(AccessToken.c_2.b(), MultiCallback(this, 12))
                .apply {
                    d = bundleOf("fields" to "albums.fields(count,id,name,cover_photo.fields(picture,source),photos.fields(name,picture,source).limit(1))")
                    d()
                }
            // A second request fetches the user's own photos with their images and picture fields.
            GraphRequest.c_2.g(AccessToken.c_2.b(), "/me/photos", GraphCompletionHandler(this, 3)).apply {
                d = bundleOf("fields" to "images,picture")
                d()
            }
        }

    }

    internal fun showFacebookOption() {
        // The binding is changed only while isActiveFragment holds.
        if (isActiveFragment(this)) {
            binding.facebookAlbumContainer.visibility = View.VISIBLE
            binding.facebookItemSubtitleTv.setText(R.string.activity_pick_picture_facebook_subtitle)
            binding.facebookPictureIv.run {
                val imageLoader = ImageLoaders.imageLoader(context)
                val request = i3.g_2.a_2(context)
                request.c = R.drawable.ic_facebook_logo
                request.e(this)
                request.c(0)
                imageLoader.a(request.b())
            }
            binding.facebookAlbumContainer.setOnClickListener(DebouncedClickListener {
                // This requests user_photos, the permission that loadFacebookPhotos checks for.
                com.facebook.login.s_2.f.a().b(activity!!, listOf("user_photos"))
            })
        }
    }

}
