package de.tallator.bibflirt.ui.profile.my

import app.facebookpicture.MissingProfileField
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import logging.AppLog

/**
 * Watches the main picture's load: once it shows, the picture is no longer missing and can be
 * dragged onto the other slots; a failed load marks it missing again.
 */
class ProfilePictureListener(private val fragment: ProfileFragment) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        fragment.missingFields.remove(MissingProfileField.MISSING_PICTURE)
        fragment.profileImageViews[5].setOnLongClickListener(fragment)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        AppLog.logger.e(null, result.throwable)
        fragment.missingFields.add(MissingProfileField.MISSING_PICTURE)
    }
}
