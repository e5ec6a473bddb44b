package app.ui

import android.view.View
import de.tallator.bibflirt.ui.common.HeadLayer

/**
 * On tap on the head layer, calls the layer's dismiss method.
 */
class DismissHeadLayerOnTap(private val layer: HeadLayer) : (View) -> Unit {

    /**
     * Called with the tapped view, which is ignored.
     */
    override fun invoke(view: View) {
        layer.dismiss()
    }

}
