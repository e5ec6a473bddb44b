/*
 * For each received Uri, maps the fragment's viewModel.pickedCount to a startCrop index: 22 gives
 * 5, 23 through 27 give 0 through 4, and any other value drops the Uri.
 */
package de.tallator.bibflirt.ui.profile.my

import android.net.Uri

internal class ProfilePictureResult(
    private val fragment: ProfileFragment
) : (suspend (Uri) -> Unit){
    override suspend fun invoke(it: Uri) {
        // pickedCount is read when each Uri arrives, not when collection began.
        when(fragment.viewModel.pickedCount){
            22 -> fragment.startCrop(
                it,
                5
            )
            23 -> fragment.startCrop(
                it,
                0
            )
            24 -> fragment.startCrop(
                it,
                1
            )
            25 -> fragment.startCrop(
                it,
                2
            )
            26 -> fragment.startCrop(
                it,
                3
            )
            27 -> fragment.startCrop(
                it,
                4
            )
            else -> {
            }
        }
    }
}
