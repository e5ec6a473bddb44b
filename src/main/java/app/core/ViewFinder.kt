package app.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Looks up a view by id inside a RecyclerView item's view; returns null if absent.
 */
val ViewFinder = { holder: RecyclerView.ViewHolder, viewId: Int ->
    holder.itemView.findViewById<View>(viewId)
}
