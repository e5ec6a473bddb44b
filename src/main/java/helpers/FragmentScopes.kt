package helpers

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * Scopes the chat list (ChatsFragment) runs its work in. fragmentScope lives as long as the
 * fragment; safeViewLifecycleOwner is the view's lifecycle owner while the fragment has a view, and
 * the fragment itself otherwise (so calls made without a view don't throw).
 */
fun fragmentScope(fragment: Fragment): CoroutineScope = fragment.lifecycleScope

fun safeViewLifecycleOwner(fragment: Fragment): LifecycleOwner =
    if (fragment.view != null) fragment.viewLifecycleOwner else fragment
