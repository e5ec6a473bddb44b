// Stand-in for kotterknife's bindView, because kotterknife is not published to the registry
// served here: a lazy findViewById on the ViewHolder's itemView.
package kotterknife

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** `val title: TextView by bindView(R.id.title)`: looked up once, on first read; a missing id throws. */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    LazyView(id)

private class LazyView<V : View>(private val id: Int) : ReadOnlyProperty<RecyclerView.ViewHolder, V> {
    private var view: V? = null

    override fun getValue(thisRef: RecyclerView.ViewHolder, property: KProperty<*>): V =
        view ?: (thisRef.itemView.findViewById<V>(id)
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found."))
            .also { view = it }
}
