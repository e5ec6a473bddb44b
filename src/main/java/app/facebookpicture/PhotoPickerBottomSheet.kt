/*
 * Lets the user pick a profile picture from the camera, a gallery app or the system photo picker,
 * hands the image bytes to the activity-scoped ProfileImageViewModel through commitImage, and
 * closes the sheet. The buttons wired in onViewCreated lead to three paths. The system photo
 * picker returns a uri straight to commitPicked. The ACTION_PICK chooser result is decoded,
 * squared and re-encoded in chooserLauncher. A camera shot is written to tmpFileUri, passed to a
 * crop activity, and comes back through onActivityResult into commitPicked. All launchers are
 * registered as property initializers, because the Activity Result API only allows registration
 * before the fragment is created. mediumName is loaded asynchronously and is only used as an
 * analytics parameter.
 */
package app.facebookpicture

import app.analytics2.Analytics
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yalantis.ucrop.UCrop
import app.core.PriceFormatter
import app.core.AppContextHolder
import app.core.DebouncedClickListener
import app.core.PreferencesStore
import app.binding.PhotoPickerBottomSheetBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File

class PhotoPickerBottomSheet : BottomSheetDialogFragment(R.layout.photo_picker_bottom_sheet) {
    private val binding by viewBinding(PhotoPickerBottomSheetBinding::bind)
    private val viewModel: ProfileImageViewModel by activityViewModels()
    /**
     * Filled by the init coroutine from the stored sign-in medium, so analytics events sent before
     * that read finishes carry null.
     */
    private var mediumName: String? = null

    /** Commits the image at the uri; the system photo picker and the camera's crop both end here. */
    private val commitPicked: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            // The whole image is read into memory. If openInputStream returns null, inputData
            // stays null and nothing is committed, yet the sheet is still dismissed.
            val cr = AppContextHolder.internalCtx!!.contentResolver
            val iStream = cr.openInputStream(uri)
            val inputData = iStream?.readBytes()
            iStream?.close()
            dismiss()
            if (inputData != null) {
                // Bytes from the system photo picker or the crop are committed unchanged and
                // always labelled as JPG.
                viewModel.commitImage(FileType.ImageJPG, inputData)
            }
        }
    }

    /**
     * PickVisualMedia yields null when the user backs out, and commitPicked ignores null, so
     * cancelling leaves the sheet open.
     */
    private val pickMediaLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(), commitPicked
    )

    private val chooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Cancelled results, and results with no uri, are dropped silently.
            if (it.resultCode == Activity.RESULT_OK && it.data?.data != null) {
                val cr = AppContextHolder.internalCtx!!.contentResolver
                val iStream = cr.openInputStream(it.data!!.data!!)
                val inputData = iStream?.readBytes()
                iStream?.close()
                if (inputData != null) {
                    // The work runs in lifecycleScope, so if the fragment is destroyed before it
                    // finishes, the commit and the dismiss never happen.
                    lifecycleScope.launch {
                        val bmp = BitmapUtils.getBitmap(requireContext(), inputData)
                        val squareBmp = BitmapUtils.squareBitmap(bmp)
                        val mimeType = CropImage.getImageMimeType(squareBmp)
                        // The label and the encoding are chosen from the same check. "image/png"
                        // gives ImageGIFOrPng and PNG at 100, and any other type gives ImageJPG
                        // and JPEG at 90; PNG is lossless, so its quality value has no effect.
                        val fileType = if (mimeType == "image/png") {
                            FileType.ImageGIFOrPng
                        } else {
                            FileType.ImageJPG
                        }
                        val stream = ByteArrayOutputStream()
                        // Compression runs on the IO dispatcher so the main thread stays free
                        // while large bitmaps are encoded.
                        withContext(Dispatchers.IO) {
                            squareBmp.compress(
                                if (mimeType == "image/png")
                                    Bitmap.CompressFormat.PNG
                                else
                                    Bitmap.CompressFormat.JPEG,
                                if (mimeType == "image/png")
                                    100
                                else
                                    90,
                                stream
                            )
                        }
                        viewModel.commitImage(
                            fileType,
                            stream.toByteArray()
                        )
                        // Unlike commitPicked, this path dismisses only after the commit has been
                        // issued.
                        dismiss()
                    }
                }
            }
        }

    /**
     * Lazy, so context is read on the first camera click, while the fragment is attached. mkdir
     * does nothing if pics/ already exists, and every capture overwrites the same tmp.jpg.
     */
    private val tmpFile by lazy {
        val file = File(context!!.filesDir, "pics/")
        file.mkdir()
        File(file, "tmp.jpg")
    }
    /**
     * getUriForFile throws if no FileProvider with this authority is configured to cover the pics
     * directory.
     */
    private val tmpFileUri by lazy {
        FileProvider.getUriForFile(
            context!!,
            "de.tallator.bibflirt.file_provider",
            tmpFile
        )
    }

    /**
     * TakePicture writes the full image into tmpFileUri and reports only a boolean. On success,
     * that same file is opened for an oval crop with a zero initial padding ratio.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success) {
                // Starting with this fragment sends the crop result to this fragment's
                // onActivityResult, not to the activity.
                CropImage.activity(tmpFileUri).setCropShape(CropImageView.CropShape.OVAL)
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(requireContext(), this)
            }
        }

    /**
     * Runs at construction; first() takes a single snapshot of the preferences rather than
     * observing later changes.
     */
    init {
        lifecycleScope.launch {
            val prefs = de.tallator.bibflirt.utils.UserDataStore.getInstance().data.first()
            mediumName = prefs[PreferencesStore.signInMedium]
        }
    }

    private fun pickFromGallery() {
        Analytics.logEvent(
            requireActivity(),
            "upload_photo_from",
            "medium_name" to mediumName
        )
        // The system photo picker needs API 33, or API 30 with SDK extension 2
        if (Build.VERSION.SDK_INT < 33 && (Build.VERSION.SDK_INT < 30 || SdkExtensions.getExtensionVersion(
                Build.VERSION_CODES.R
            ) < 2)
        ) {
            // Without the system picker, the sheet falls back to the ACTION_PICK chooser with no
            // package restriction.
            startImagePicker(null)
        } else {
            pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The extra button is shown only when that package is installed. getPackageInfo throws
        // NameNotFoundException when it is not, and that case maps to GONE.
        binding.googlePhotosBtn.visibility = try {
            AppContextHolder.internalCtx!!.packageManager.getPackageInfo(
                "com.google.android.apps.photos",
                0
            ) != null
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }.let {
            if (it) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        binding.photoBtn.setOnClickListener(DebouncedClickListener {
            Analytics.logEvent(
                requireActivity(),
                "upload_photo_from",
                "medium_name" to mediumName
            )
            // Every capture reuses the same output uri.
            takePictureLauncher.launch(tmpFileUri)
        })
        binding.galleryBtn.setOnClickListener(DebouncedClickListener {
            pickFromGallery()
        })
        binding.googlePhotosBtn.setOnClickListener(DebouncedClickListener {
            startImagePicker("com.google.android.apps.photos")
        })
    }

    /** The cropped camera photo is committed like a picked one. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop with result data gets through. UCrop.getOutput may still return
        // null, and commitPicked ignores that.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            commitPicked(UCrop.getOutput(data))
        }
    }

    private fun startImagePicker(packageName: String?) {
        val intent = Intent(Intent.ACTION_PICK)
            .setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
            )
        // A null package leaves any app that handles ACTION_PICK for images eligible; a package
        // name limits the chooser to that one app.
        intent.setPackage(packageName)
        val chooserIntent =
            Intent.createChooser(intent, context!!.resources.getString(R.string.fragment_profile_choosepicture))

        chooserLauncher.launch(chooserIntent)
    }
}
