/*
 * Base RecyclerView adapter over a RealmResults list that can add one header row before the
 * results and one footer row after them. Subclasses choose these rows through hasHeader and
 * hasFooter. getItemCount, getItem and the two position checks all shift result indexes by one
 * when there is a header. View type 0 is the header, 1 is the footer, and higher values come from
 * each item's type string.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import io.realm.RealmResults
import io.realm.Realm
import io.realm.RealmModel

abstract class BaseRealmAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(
    val realm: Realm
) : RecyclerView.Adapter<VH>() {

    /**
     * This may be null; resultCount then treats it as zero.
     */
    var results: RealmResults<T>? = null
    var pendingLoadTime: Long = 0
    var lastLoadTime: Long = 0

    /**
     * Ids follow positions, so an item that moves gets a different id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return 0
        }
        if (isFooterPosition(position)) {
            return 1
        }
        // Every non-header, non-footer item must be a ModelHyperItemBase, and an unlisted type
        // throws. Two ad types share type 8 and two share type 9, so each pair is bound by the
        // same view type.
        val item = getItem(position) as ModelHyperItemBase
        return when (item.type) {
            "djv" -> 2
            "flirt" -> 3
            "djv_explanation" -> 4
            "note_explanation" -> 5
            "all_explanation" -> 6
            "map_explanation" -> 7
            "fb_native_ad_dejavu" -> 8
            "fb_native_ad_notes" -> 8
            "spotted_dejavu_ad" -> 9
            "spotted_notes_ad" -> 9
            else -> throw RuntimeException("Item type not found: ${item.type}")
        }
    }

    /**
     * With no results this returns 0 and hides the header and footer as well. Example: 5 results
     * with a header and a footer gives 7 rows.
     */
    override fun getItemCount() = resultCount().let {
        if (it == 0) 0
        else {
            it + (if (hasHeader()) 1 else 0) + (if (hasFooter()) 1 else 0)
        }
    }

    fun resultCount() = results?.size ?: 0

    abstract fun hasHeader(): Boolean

    abstract fun hasFooter(): Boolean


    fun getItem(position: Int): T? {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return null
        }
        // results must be set before any item position is requested, because the !! throws on
        // null.
        if (results!!.isEmpty()) {
            return null
        } else {
            // Example: with a header, position 3 maps to results[2].
            return results!![position - (if (hasHeader()) 1 else 0)]
        }
    }

    /**
     * Example: with a header and 5 results, positions 6 and above are the footer.
     */
    fun isFooterPosition(position: Int): Boolean = hasFooter() && position >= (if (hasHeader()) 1 else 0) + resultCount()

    /**
     * Returns true if the position is the header position.
     * @param position
     * @return true if the position is in the header position, false otherwise.
     */
    fun isHeaderPosition(position: Int): Boolean = hasHeader() && position < 1

}
