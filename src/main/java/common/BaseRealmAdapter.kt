package common

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * A RecyclerView adapter over stream rows read from Realm, with an optional header row in front.
 * View types follow the row type (0 = header, 3 = note, 5/7 = explanations, 8 = Facebook ad,
 * 9 = own ad), as in HyperBaseAdapter.
 */
abstract class BaseRealmAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(val realm: Realm) :
    RecyclerView.Adapter<VH>() {

    /** The rows as last loaded. */
    var items_: RealmResults<T>? = null

    /** The rows shown; setting them redraws the list. */
    var items: RealmResults<T>?
        get() = items_
        set(value) {
            items_ = value
            onDataChanged()
            notifyDataSetChanged()
        }

    abstract fun hasHeader(): Boolean

    /** Called after new rows were set. */
    abstract fun onDataChanged()

    /** Hook run before the rows are read for a new pass. */
    open fun prepareData() {}

    override fun getItemCount(): Int {
        val size = items_?.size ?: 0
        return if (size == 0) 0 else size + if (hasHeader()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        if (hasHeader() && position < 1) return 0
        val item = getItem(position) as ModelHyperItemBase
        return when (item.type) {
            "djv" -> 2
            "flirt" -> 3
            "djv_explanation" -> 4
            "note_explanation" -> 5
            "all_explanation" -> 6
            "map_explanation" -> 7
            "fb_native_ad_notes", "fb_native_ad_dejavu" -> 8
            "spotted_dejavu_ad", "spotted_notes_ad" -> 9
            else -> throw RuntimeException("Item type not found: ${item.type}")
        }
    }

    /** The row at [position] (header excluded), or null for the header or an empty list. */
    fun getItem(position: Int): T? {
        if (hasHeader() && position < 1) return null
        val rows = items_ ?: return null
        val index = position - if (hasHeader()) 1 else 0
        return if (index in 0 until rows.size) rows[index] else null
    }
}
