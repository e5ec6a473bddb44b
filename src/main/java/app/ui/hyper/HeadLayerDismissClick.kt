/*
 * Click handler that hides the head layer, whatever view was clicked.
 */
package app.ui.hyper

import android.view.View
import de.tallator.bibflirt.ui.common.HeadLayer

class HeadLayerDismissClick(val headLayer: HeadLayer) : (View) -> Unit {
    override fun invoke(view: View) {
        headLayer.hide()
    }
}
