/*
 * Callback contract for reporting whether a view has become visible to the user or not.
 */
package app.pelnotra

import android.view.View

interface ViewVisibilityListener {
    fun onVisibilityChanged(view: View, isVisibleToUser: Boolean)
}
