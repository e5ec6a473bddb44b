/*
 * Contract for heap elements, through which BinaryHeap records each node's owning heap and current
 * array slot.
 */
package coroutines.threadcontext

interface HeapNode {
    fun setHeap(heap: BinaryHeap<*>?)
    fun getHeap(): BinaryHeap<*>?
    fun setIndex(index: Int)
    fun getIndex(): Int
}
