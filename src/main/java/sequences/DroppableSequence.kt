/*
 * Sequence that also exposes drop(n) and a no-argument take(), both returning sequences.
 */
package sequences

internal interface DroppableSequence<out T : Any?> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
    fun take(): Sequence<T>
}
