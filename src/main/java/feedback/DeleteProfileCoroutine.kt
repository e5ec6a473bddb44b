/*
 * Adapts the fragment's profile deletion into a suspend block that can be launched in a coroutine
 * scope.
 */
package feedback

import kotlinx.coroutines.CoroutineScope

internal class DeleteProfileCoroutine(private val fragment: FeedbackFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.deleteUserProfile()
    }
}
