/*
 * Runs when removal of the picture at index is confirmed. It logs "photo_removed", shows the add
 * icon in that slot and hides the remove control. It then removes the picture and clears the index
 * from both the profile's pictures and the fragment's pictures.
 */
package app.facebookpicture

import android.view.View
import app.analytics2.Analytics
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class RemovePictureAction(private val dialog: GeneralDialogFragment.Builder, private val fragment: ProfileFragment, private val removeImageView: View, private val index: Int) : () -> Unit {
    override fun invoke() {
        Analytics.logProfileEvent(dialog.context, "photo_removed", fragment.profile, "boost_type" to fragment.boostType)

        val imageView = fragment.profileImageViews[index]
        val picture = fragment.pictures[index]

        imageView.setImageResource(R.drawable.ic_add_24_dp)

        removeImageView.visibility = View.GONE

        // An empty slot skips the removal call, but both collections are still cleared at index.
        picture?.removePicture()

        fragment.profile.pictures.remove(index)
        fragment.pictures[index] = null
    }
}
