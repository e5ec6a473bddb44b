/*
 * Suspends until the flow completes, passing each value to collector in order.
 */
package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> Flow<T>.launchAndCollect(collector: FlowCollector<T>) {
	this.collect(collector)
}
