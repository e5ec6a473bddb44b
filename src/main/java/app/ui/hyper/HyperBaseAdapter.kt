/*
 * RecyclerView adapter over Realm results, with an optional header row at position 0. Counting,
 * typing and item lookup call prepareData before they read items, and they shift positions by one
 * when hasHeader is true.
 */
package app.ui.hyper

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import io.realm.RealmResults
import io.realm.Realm
import io.realm.RealmModel

abstract class HyperBaseAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(
    val realm: Realm
) : RecyclerView.Adapter<VH>() {

    var items: RealmResults<T>? = null

    /**
     * A null or empty result gives 0 rows even when there is a header; for example, 5 results plus
     * a header give 6, and only then does prepareData run.
     */
    final override fun getItemCount() = 0 +
            ((items?.size ?: 0).takeIf { it != 0 }?.plus(
                if (hasHeader()) 1 else 0
            )?.also { prepareData() } ?: 0)

    /**
     * Ids are simply positions, so an id stays with a row only while rows do not move.
     */
    override fun getItemId(position: Int) = position.toLong()

    final override fun getItemViewType(position: Int): Int {
        // header type is 0
        if (hasHeader() && position < 1) return 0
        prepareData()
        // Every non-header item must be a ModelHyperItemBase with one of the listed types, or this
        // throws; types sharing one case share a view type.
        val item = getItem(position) as ModelHyperItemBase
        return when (item.type) {
            "djv" -> 2
            "flirt" -> 3
            "djv_explanation" -> 4
            "note_explanation" -> 5
            "all_explanation" -> 6
            "map_explanation" -> 7
            "fb_native_ad_notes",
            "fb_native_ad_dejavu" -> 8
            "spotted_dejavu_ad",
            "spotted_notes_ad" -> 9
            else -> throw RuntimeException("Item type not found: ${item.type}")
        }
    }

    abstract fun hasHeader(): Boolean

    abstract fun prepareData()

    fun getItem(position: Int): T? {
        if (hasHeader() && position < 1) return null
        prepareData()
        // Positions skip the header, so with a header position 3 reads items[2]; items must
        // already be set, or the !! throws.
        return if (!items!!.isEmpty()) items!![position - if (hasHeader()) 1 else 0] else null
    }
}
