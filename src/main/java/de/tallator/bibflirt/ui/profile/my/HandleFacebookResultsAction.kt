/*
 * A click handler that replaces PickPictureTypeFragment inside R.id.root with
 * FacebookAlbumFragment and records a back stack entry named after PickPictureTypeFragment, so
 * pressing back returns to the picker.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.View
import androidx.fragment.app.commit
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.facebook.album.FacebookAlbumFragment
import de.tallator.bibflirt.ui.facebook.album.ReenableViewRunnable
import timber.log.Timber

class HandleFacebookResultsAction(private val fragment: PickPictureTypeFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        view.isEnabled = false
        // The view is disabled and ReenableViewRunnable is posted on it for 1000 ms later, so a
        // quick second tap cannot commit a second replacement.
        view.postDelayed(ReenableViewRunnable(view), 1000)

        fragment.run {
            // Nothing is committed while the fragment has no activity or stateLocked is set.
            if (activity != null && !stateLocked) {
                try {
                    parentFragmentManager
                        .commit {
                            replace(R.id.root, FacebookAlbumFragment())
                            addToBackStack(PickPictureTypeFragment::class.java.name)
                        }
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
            }
        }
    }
}
