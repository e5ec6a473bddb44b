/*
 * Click listener that passes every click on its view to the fragment's submit().
 */
package ui.compose.callbacks

import android.view.View
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment

class ComposeSocializeNextClick(private val fragment: ComposeSocializeFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.submit()
    }
}
