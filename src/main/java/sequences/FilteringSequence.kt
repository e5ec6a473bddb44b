package sequences

/**
 * A sequence that returns the values from the underlying [source] for which the [predicate] result equals [matchValue].
 */
class FilteringSequence<T : Any?>
        (
        private val source: Sequence<T>,
        private val matchValue: Boolean,
        private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> = FilteringIterator()

    /**
     * Each iterator keeps its own lookahead state, so separate iterations do not interfere.
     */
    private inner class FilteringIterator : Iterator<T> {
        val iterator = source.iterator()
        private var nextItem: T? = null

        /* -1 -> need to locate next item
            1 -> found next item
            0 -> no more items
        */
        private var state = -1

        // Pulls from the source until a match is found. Once state is 0 the source is never read
        // again.
        private fun advance() {
            while (iterator.hasNext()) {
                val element = iterator.next()
                if (predicate(element) == matchValue) {
                    nextItem = element
                    state = 1
                    return
                }
            }
            state = 0
        }

        // Repeated calls are cheap: the found item stays buffered until next() consumes it.
        override fun hasNext(): Boolean {
            if (state == -1)
                advance()
            return state == 1
        }

        override fun next(): T {
            if (state == -1)
                advance()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem
            // Releases the returned item and forces a fresh search on the next call.
            nextItem = null
            state = -1
            // The cast is needed because T may itself be nullable, so a buffered null can be a
            // real item.
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
