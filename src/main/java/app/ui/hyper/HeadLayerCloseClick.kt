/*
 * Click handler that hides the head layer; the clicked view is ignored.
 */
package app.ui.hyper

import android.view.View
import de.tallator.bibflirt.ui.common.HeadLayer

class HeadLayerCloseClick(val headLayer: HeadLayer) : (View) -> Unit {
    override fun invoke(view: View) {
        headLayer.hide()
    }
}
