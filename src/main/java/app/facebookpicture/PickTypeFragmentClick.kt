/*
 * Click handler that disables the clicked view for one second to absorb repeated taps. If the
 * fragment is still attached and its state is not yet saved, it replaces the root container with
 * PickPictureAlbumFragment and adds the change to the back stack.
 */
package app.facebookpicture

import android.view.View
import logging.AppLog
import de.tallator.bibflirt.R

class PickTypeFragmentClick(private val target: PickPictureTypeFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 1000)
        // Committing a transaction after the state is saved throws IllegalStateException, so the
        // click is dropped instead.
        if (target.activity == null || target.isStateSaved) {
            return
        }
        try {
            val transaction =
                target.parentFragmentManager.beginTransaction()
            transaction.replace(R.id.root, PickPictureAlbumFragment())
            transaction.addToBackStack(PickPictureTypeFragment::class.java.name)
            transaction.commit()
        } catch (e: IllegalStateException) {
            AppLog.instance.error(
                null,
                e,
                *arrayOfNulls(0)
            )
        }
    }

}
