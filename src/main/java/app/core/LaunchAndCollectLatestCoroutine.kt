/*
 * Suspends until completion; a newer value cancels the still-running action.
 */
package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

suspend fun <T> Flow<T>.launchAndCollectLatest(action: suspend (value: T) -> Unit) {
	this.collectLatest(action)
}
