package analytics

import app.analytics2.Analytics
import app.core.AppContextHolder

/**
 * Reports a purchase event with its string parameters (and what was bought, when known) to the
 * app's analytics.
 */
object EventReporter {
    fun report(name: String, params: Map<String, String>, purchased: Any?) {
        val pairs = params.map { it.key to it.value }.toMutableList<Pair<String, Any?>>()
        if (purchased != null) pairs.add("item" to purchased.toString())
        Analytics.logEvent(AppContextHolder.internalCtx, name, *pairs.toTypedArray())
    }
}
