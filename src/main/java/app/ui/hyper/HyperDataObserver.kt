/*
 * Adapter observer that asks the HyperRecyclerView to refresh its empty view after a full change,
 * an insertion or a removal; item changes and moves are not handled here.
 */
package app.ui.hyper

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.common.HyperRecyclerView

class HyperDataObserver(val recyclerView: HyperRecyclerView) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        recyclerView.updateEmptyView()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        recyclerView.updateEmptyView()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        recyclerView.updateEmptyView()
    }
}
