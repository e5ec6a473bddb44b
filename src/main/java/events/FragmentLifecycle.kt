package events

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import io.realm.RealmQuery
import kotlinx.coroutines.CoroutineScope

/** Runs [block] each time the fragment's view is started, cancelling it when the view stops. */
suspend fun Fragment.launchWhenStarted(block: suspend CoroutineScope.() -> Unit) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)

/** Matches objects whose [field] is one of [values]. */
fun <T> RealmQuery<T>.whereIn(field: String, values: Array<String?>): RealmQuery<T> =
    `in`(field, values)
