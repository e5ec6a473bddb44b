/*
 * Click handler, usable as a (View) -> Unit value, that dismisses the profile fragment on any
 * click.
 */
package app.profile.other

import android.view.View
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class DismissClickHandler(private val fragment: OtherProfileFragment) : (View) -> Unit{
    override operator fun invoke(view: View) {
        fragment.dismiss()
    }

}
