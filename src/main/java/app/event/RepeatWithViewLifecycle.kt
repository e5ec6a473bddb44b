package app.event

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/** Runs [block] each time [fragment]'s view is started, cancelling it when the view stops. */
suspend fun repeatWithViewLifecycle(fragment: Fragment, block: suspend CoroutineScope.() -> Unit) =
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
