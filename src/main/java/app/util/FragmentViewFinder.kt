/*
 * Looks up a view by ID inside a fragment's root view, throwing if the fragment has no view yet.
 */
package app.util

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

object FragmentViewFinder : (Fragment, Int) -> View? {
    override fun invoke(fragment: Fragment, @IdRes id: Int): View? {
        return fragment.view!!.findViewById(id)
    }
}
