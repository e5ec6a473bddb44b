/*
 * Finds views by ID in a fragment's view; throws if view is null.
 */
package de.tallator.bibflirt.utils

import android.view.View
import androidx.fragment.app.Fragment

object FragmentViewFinder {

    val viewFinder: Fragment.(Int) -> View? = { i: Int -> view!!.findViewById<View>(i) }
}
