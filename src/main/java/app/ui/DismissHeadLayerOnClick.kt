/*
 * Click handler that dismisses the given HeadLayer whatever view was clicked.
 */
package app.ui

import android.view.View
import de.tallator.bibflirt.ui.common.HeadLayer

class DismissHeadLayerOnClick(private val layer: HeadLayer) : (View) -> Unit {

    override fun invoke(view: View) {
        layer.dismiss()
    }

}
