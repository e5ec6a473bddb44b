package de.tallator.bibflirt.ui.profile.my

import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.collection.SparseArrayCompat
import api.Locations
import app.api.BaseWebservice
import app.api.ProfilePictureService
import app.core.AppUtils
import app.core.BaseUrlProvider
import app.core.ToastFactory
import app.core.UserProfileStore
import app.facebookpicture.MissingProfileField
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPicture
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import java.io.File

// Network work and picture handling of the own-profile screen (ProfileFragment).

/** The picture slot a photo-picker request is for: 22 the main picture (5), 23 to 27 the slots 0 to 4. */
internal fun slotForPickerRequest(requestCode: Int): Int? = when (requestCode) {
    22 -> 5
    in 23..27 -> requestCode - 23
    else -> null
}

/**
 * Takes each image committed in the photo picker sheet, writes it to the cache and opens the crop
 * screen for the slot it was picked for; the crop result comes back in onActivityResult.
 */
internal suspend fun ProfileFragment.collectViewModelState() {
    viewModel.pickedImages.collect { image ->
        val slot = slotForPickerRequest(image.requestCode) ?: return@collect
        val file = File(requireContext().cacheDir, "picked." + image.fileType.extension)
        withContext(Dispatchers.IO) { file.writeBytes(image.bytes) }
        startCrop(Uri.fromFile(file), slot)
    }
}

/** Where extra pictures are uploaded (multipart, with the access token in the query). */
private val addPictureUrl by lazy { BaseUrlProvider.getBaseUrl().newBuilder("api2/addpicture")!!.build() }

/**
 * Uploads a cropped picture into slot [index] (0 to 4) with `POST api2/addpicture`. On success the
 * slot shows and keeps the new picture and can be dragged again; on failure it shows the add icon.
 */
internal suspend fun ProfileFragment.uploadFile(index: Int, imageView: ImageView, file: File) {
    val activity = activity ?: return
    profileImageViews[index].setOnDragListener(null)
    pictureUploadInProgress = true
    try {
        val picture = withContext(Dispatchers.IO) {
            val service = ProfilePictureService(activity)
            val token = service.refreshAccessToken().access_token
            val url = with(BaseWebservice.RequestHelpers) { addPictureUrl.addQueryParams(mapOf("access_token" to token)) }
            AppUtils.getGson().fromJson(service.uploadFile(file, url), ModelPicture::class.java)
        }
        val path = picture?.path
        if (picture == null || !picture.success || path == null) {
            throw IllegalStateException("picture upload refused")
        }
        pictures[index] = picture
        profile.pictures.put(index, picture)
        if (profileActivity != null && isAdded) {
            showProfilePicture(path, imageView)
            pictureImageViews[index].visibility = View.VISIBLE
            imageView.setOnLongClickListener(this)
        }
        ToastFactory.makeToast(Toast.LENGTH_SHORT, activity.getText(R.string.fragment_profile_picture_upload_successful)).show()
    } catch (e: Exception) {
        AppLog.logger.e(null, e)
        imageView.setImageResource(R.drawable.ic_add_24_dp)
        ToastFactory.makeToast(Toast.LENGTH_SHORT, activity.getText(R.string.fragment_profile_picture_upload_failed)).show()
    } finally {
        pictureUploadInProgress = false
    }
}

/**
 * Uploads the cropped main picture (its file path was stored as "user_Picture") with
 * `POST api2/profilepicture` and makes it the profile picture.
 */
internal suspend fun ProfileFragment.uploadProfilePicture() {
    val activity = activity
    val path = preferences?.getString("user_Picture", null)
    try {
        if (activity == null || path == null) return
        val picture = withContext(Dispatchers.IO) { ProfilePictureService(activity).fetchProfilePicture(File(path)) }
        val newPath = picture?.path ?: throw IllegalStateException("profile picture refused")
        profile.profilepicturepath = newPath
        UserProfileStore.saveProfile(profile)
        missingFields.remove(MissingProfileField.MISSING_PICTURE)
        if (profileActivity != null && isAdded) {
            showProfilePicture(newPath, profileImageViews[5])
        }
        ToastFactory.makeToast(Toast.LENGTH_SHORT, activity.getText(R.string.fragment_profile_picture_upload_successful)).show()
    } catch (e: Exception) {
        AppLog.logger.e(null, e)
        if (activity != null) {
            ToastFactory.makeToast(Toast.LENGTH_SHORT, activity.getText(R.string.fragment_profile_picture_upload_failed)).show()
        }
    } finally {
        pictureUploadInProgress = false
    }
}

/**
 * Tells the server that the picture [pictureId] (slot [index]) and the main picture swapped
 * (`GET api2/pictureswap`). If it refuses, the paths are swapped back and the main picture redrawn.
 */
internal suspend fun ProfileFragment.swapPictures(pictureId: Int, index: Int) {
    pictureUploadInProgress = true
    val swapped = try {
        MyRetrofit.api.swapPicture(pictureId).success
    } catch (e: Exception) {
        AppLog.logger.e(null, e)
        false
    }
    pictureUploadInProgress = false
    if (!swapped) {
        swapWithProfilePicture(index)
        val mainPath = profile.profilepicturepath
        if (mainPath != null && profileActivity != null && isAdded) {
            showProfilePicture(mainPath, profileImageViews[5])
            pictures[index]?.path?.let { showProfilePicture(it, profileImageViews[index]) }
        }
    } else {
        UserProfileStore.saveProfile(profile)
    }
}

/**
 * Sends the edited profile (`POST api2/profile`). A saved profile ends the flow through
 * onProfileSaved; a refusal or a failure shows the host's error dialog.
 */
internal suspend fun ProfileFragment.saveProfileRequest(model: ModelPostProfile) {
    try {
        val response = MyRetrofit.api.postProfile(model)
        val saved = response.body()
        if (response.isSuccessful && saved != null) {
            onProfileSaved(saved)
        } else {
            eventListener?.onProfileUpdated()
        }
    } catch (e: Exception) {
        AppLog.logger.e(null, e)
        eventListener?.onProfileUpdated()
    }
}

/**
 * Loads the profile from the server (`GET api2/profile`, with the position when the profile has no
 * city yet so the server can suggest one), stores it and redraws the screen from it. On failure the
 * screen keeps the profile it holds.
 */
internal suspend fun ProfileFragment.loadProfileData(useLocation: Boolean) {
    val location = if (useLocation) Locations.getLastLocation() else null
    try {
        val loaded = MyRetrofit.api.getProfileAt(location?.latitude, location?.longitude)
        UserProfileStore.saveProfile(loaded)
        if (!isAdded) return
        profile = loaded
        originalProfile = loaded.clone()
        missingFields = loaded.getMissingData().apply { remove(MissingProfileField.MISSING_BIRTHDATE) }
        trackBranchEvents()
        updateViews()
        val message = loaded.completeness.message
        if (!message.isNullOrEmpty()) {
            ToastFactory.makeToast(Toast.LENGTH_LONG, message).show()
        }
    } catch (e: Exception) {
        AppLog.logger.e(null, e)
        if (isAdded) updateViews()
    }
}

/** Draws attention to the first free picture slot [index] with a short pulse. */
internal fun ProfileFragment.showProfileSaved(index: Int) {
    val context = context ?: return
    if (index in 0 until profileImageViews.size - 1 && pictures[index] == null) {
        profileImageViews[index].startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_profile_focus))
    }
}
