package sequences

/**
 * An [Iterable] over the values of [sequence].
 */
internal class SequenceIterable<T : Any?>(private val sequence: Sequence<T>) : Iterable<T> {
    /**
     * Each loop asks the sequence for a new iterator; single-pass sequences allow one loop only.
     */
    override fun iterator() = sequence.iterator()
}
