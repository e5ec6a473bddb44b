/*
 * Click handler that swaps AlbumListFragment into the root container and pushes the transaction
 * onto the back stack.
 */
package photopicker

import android.view.View
import androidx.core.view.postDelayed
import de.tallator.bibflirt.R
import timber.log.Timber

class OpenPicturesClick(val fragment: PickPictureTypeFragment) : Function1<View, Unit> {
    override fun invoke(btn: View) {
        // The button is disabled for one second to damp repeated taps.
        btn.isEnabled = false
        btn.postDelayed(1000L) { btn.isEnabled = true }

        val activity = fragment.activity
        if ((activity == null) || fragment.paused) return

        try {
            fragment.parentFragmentManager
                .beginTransaction()
                .replace(R.id.root, AlbumListFragment())
                .addToBackStack(PickPictureTypeFragment::class.java.name)
                .commit()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }
}
