package app.ui

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.common.HyperRecyclerView

/**
 * Forwards insert, remove and full change notifications to the recycler view; moves and range
 * changes are not forwarded.
 */
class HyperAdapterObserver(private val recyclerView: HyperRecyclerView) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        recyclerView.onDataChanged()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        recyclerView.onDataChanged()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        recyclerView.onDataChanged()
    }

}
