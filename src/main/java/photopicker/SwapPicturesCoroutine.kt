/*
 * Sends fromIndex to the server's swap call and keeps pictureUploadInProgress set while the call
 * runs. If the server reports failure or the call throws, swapProfilePicture is applied locally
 * with toIndex.
 */
package photopicker

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import logging.Logger2

internal class SwapPicturesCoroutine(private val fragment: ProfileFragment, private val fromIndex: Int, private val toIndex: Int) {
  suspend fun swapPictures() {
    fragment.pictureUploadInProgress = true
    try {
      val response = MyRetrofit.apiService().swapPictures(fromIndex)
      if (!response.success) {
        ProfileFragment.swapProfilePicture(fragment, toIndex)
      }
    } catch (e: Exception) {
      Logger2.instance.d(e, null)
      ProfileFragment.swapProfilePicture(fragment, toIndex)
    }
    fragment.pictureUploadInProgress = false
  }
}
