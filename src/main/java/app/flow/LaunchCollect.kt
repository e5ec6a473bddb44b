package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Collects [flow] in a new coroutine of [scope]. */
fun <T> launchCollect(scope: CoroutineScope, flow: Flow<T>, collector: FlowCollector<T>): Job =
    scope.launch { flow.collect(collector) }
