/*
 * Singleton sequence with no elements; drop and take return itself, so chains stay empty.
 */
package sequences

internal object EmptySequence : DroppableSequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()
    override fun drop(n: Int) = EmptySequence
    override fun take() = EmptySequence
}
