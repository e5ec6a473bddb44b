/*
 * Looks up a view by ID inside a RecyclerView holder's item view, returning null when no such
 * child exists.
 */
package app.util

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewHolderFinder : (RecyclerView.ViewHolder, Int) -> View? {
    override fun invoke(holder: RecyclerView.ViewHolder, @IdRes id: Int): View? {
        return holder.itemView.findViewById<View?>(id)
    }
}
