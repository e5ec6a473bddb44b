/*
 * Extension helpers that build filtering and transforming sequences, adapt iterables and drain
 * sequences into lists.
 */
package sequences

/**
 * A matchValue of true keeps the elements for which the predicate returns true.
 */
fun <T> Sequence<T>.filter(predicate: (T) -> Boolean): FilteringSequence<T> {
    return FilteringSequence(this, true, predicate)
}

/**
 * Returns null when nothing passes the filter, and also when the first match is itself null.
 */
fun <T> FilteringSequence<T>.firstOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) {
        return null
    }
    return iterator.next()
}

/**
 * Returns a sequence which returns the results of applying the given [transform] function to each value of the original sequence.
 */
fun <T, R> Sequence<T>.map(transform: (T) -> R): TransformingSequence<T, R> {
    return TransformingSequence(this, transform)
}

/**
 * DroppableSequence instances are unwrapped through take(); other iterables are wrapped.
 */
fun <T> Iterable<T>.asSequence(): Sequence<T> =
        if (this is DroppableSequence<*>) {
            (this as DroppableSequence<T>).take()
        }
        else {
            IterableSequence(this)
        }

/**
 * Zero or one element returns emptyList() or listOf without allocating an ArrayList.
 */
fun <T> Sequence<T>.toList(): List<T> {
    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        return emptyList()
    }
    val element = iterator.next()
    if (!iterator.hasNext()) {
        return listOf(element)
    }
    val list = ArrayList<T>()
    list.add(element)
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}
