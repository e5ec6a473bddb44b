/*
 * Finds views by ID inside a ViewHolder's itemView, returning null when absent.
 */
package de.tallator.bibflirt.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object HolderViewFinder {

    val viewFinder: RecyclerView.ViewHolder.(Int) -> View? = { i: Int -> itemView.findViewById<View>(i) }
}
