package app.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Collects [flow] in a new coroutine of this scope, so several flows can be collected side by side. */
fun <T> CoroutineScope.collectFlow(flow: Flow<T>, collector: FlowCollector<T>): Job =
    launch { flow.collect(collector) }
