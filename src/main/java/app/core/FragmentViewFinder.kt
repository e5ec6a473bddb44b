/*
 * Finds a view by ID in a fragment's root view, and throws if the fragment has no view yet.
 */
package app.core

import android.view.View
import androidx.fragment.app.Fragment

object FragmentViewFinder : (Fragment, Int) -> View? {
    override fun invoke(fragment: Fragment, viewId: Int): View? =
        fragment.view!!.findViewById(viewId)
}
