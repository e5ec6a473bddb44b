/*
 * Resets the image at index to the add icon, hides the given view and drops the picture from both
 * the profile and the fragment's slots.
 */
package photopicker

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

/** Remove a user profile picture. */
class ResetPictureAction(private val fragment: ProfileFragment, private val view: View, private val index: Int) : () -> Unit {
  override fun invoke() {
    val imageView = fragment.ivProfilePicture[index]
    val picture = fragment.pictures[index]

    imageView.setImageResource(R.drawable.ic_add)
    view.visibility = View.GONE

    picture?.removePicture()

    fragment.currentProfile().pictures.remove(index)
    // Set to null rather than removed, so the other slots keep their indices.
    fragment.pictures.set(index, null)
  }
}
