/*
 * Callback that receives a view together with its new visibility state.
 */
package app.pelnotra

import android.view.View

interface ViewVisibilityCallback {
    fun onVisibilityChanged(view: View, isVisible: Boolean)
}
