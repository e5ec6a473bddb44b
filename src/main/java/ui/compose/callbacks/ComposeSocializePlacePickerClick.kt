/*
 * Click listener that opens PlacePickerActivity by handing an explicit Intent, built from the
 * clicked view's context, to the fragment's activityLauncher.
 */
package ui.compose.callbacks

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment
import de.tallator.bibflirt.ui.places.PlacePickerActivity

class ComposeSocializePlacePickerClick(private val fragment: ComposeSocializeFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.activityLauncher.launch(Intent(view.context, PlacePickerActivity::class.java))
    }
}
