/*
 * Factories building sequences from an iterator, a seed with a next function, or varargs; a null
 * seed or no elements gives EmptySequence.
 */
package sequences

fun <T> asSequence(iterator: Iterator<T>): Sequence<T> {
    val sequence: Sequence<T> = object : Sequence<T> {
        override fun iterator(): Iterator<T> = iterator
    }
    // The anonymous object is never a ConstrainedSequence, so it is always wrapped.
    return if (sequence !is ConstrainedSequence<*>) ConstrainedSequence(sequence) else sequence
}

fun <T : Any> generateSequence(seed: T?, nextFunction: (T) -> T?): Sequence<T> {
    return if (seed == null)
        EmptySequence
    else
        SeedSequence({ seed }, nextFunction)
}

fun <T> sequenceOf(vararg elements: T): Sequence<T> = if (elements.isEmpty()) EmptySequence else elements.asSequence()
