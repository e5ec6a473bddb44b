/*
 * Logs the "profile_about" analytics event with no parameters against the fragment's activity each
 * time the view is clicked.
 */
package app.facebookpicture

import android.view.View
import app.analytics2.Analytics
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class AboutClickListener(private val fragment: ProfileFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        Analytics.logEvent(
                fragment.requireActivity(),
                "profile_about",
                null
        )
    }
}
