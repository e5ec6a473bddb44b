/*
 * Compares the adapter's current items with a new list for DiffUtil: rows match by userId and
 * count as unchanged when the models are equal. The old list is read live from adapter.items.
 */
package britedor

import androidx.recyclerview.widget.DiffUtil
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel

class BriteDorDiffCallback(private val adapter: BriteDorAdapter, private val newList: ArrayList<BriteDorModel>) : DiffUtil.Callback() {

    override fun areContentsTheSame(i: Int, i2: Int): Boolean {
        return adapter.items[i] == newList[i2]
    }

    override fun areItemsTheSame(i: Int, i2: Int): Boolean {
        return adapter.items[i].userId == newList.get(i2).userId
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return adapter.items.size
    }
}
