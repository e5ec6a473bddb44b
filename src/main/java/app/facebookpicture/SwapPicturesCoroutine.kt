/*
 * Sends a swap request for the dragged picture while pictureUploadInProgress is set. If the server
 * reports failure or the call throws, it calls swapProfilePicture with the dropped index. The flag
 * is cleared afterwards on both paths.
 */
package app.facebookpicture

import logging.AppLog
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class SwapPicturesCoroutine(private val fragment: ProfileFragment, private val draggedIndex: Int, private val droppedIndex: Int) {
    suspend fun swapPictures() {
        fragment.pictureUploadInProgress = true
        try {
            val success = MyRetrofit.getApi().swapPicture(draggedIndex).success
            if (!success) {
                ProfileFragment.swapProfilePicture(fragment, droppedIndex)
            }
        } catch (e: Exception) {
            AppLog.tree.error(null, e)
            ProfileFragment.swapProfilePicture(fragment, droppedIndex)
        }
        fragment.pictureUploadInProgress = false
    }
}
