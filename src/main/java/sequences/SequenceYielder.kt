package sequences

import android.view.View

/**
 * Receives the values yielded by a builder block.
 */
public abstract class SequenceYielder<in T : Any?> {

    /**
     * Yields all values of the given iterator.
     */
    abstract suspend fun yieldAll(elements: Iterator<T>)
    /**
     * Yields the given view.
     */
    abstract suspend fun yieldView(elements: View)
}
