package coroutines.threadcontext

// binary min heap
open class BinaryHeap<T> where T : HeapNode, T : Comparable<T> {

    @JvmField
    var elements: Array<T?>? = null

    @Volatile
    private var size = 0

    // adds a node to the heap
    fun push(w: T) {
        // Each node records its owning heap. removeAt clears this again.
        w.setHeap(this)
        var a = elements
        if (a == null) {
            @Suppress("UNCHECKED_CAST")
            a = arrayOfNulls<HeapNode>(4) as Array<T?>
            elements = a
        } else if (size >= a.size) {
            // Doubles the capacity: 4, then 8, then 16.
            a = a.copyOf(size * 2)
            elements = a
        }

        val i = size++
        a[i] = w
        // Indices stay in sync with array slots so a node can be removed later through getIndex.
        w.setIndex(i) // note the node's index in the heap
        siftUp(i)
    }

    /**
     * Slot 0 is nulled when the last node is removed, so this is null both when the heap is empty
     * and when no array exists yet.
     */
    fun peek(): T? = elements?.get(0)
    fun isEmpty(): Boolean = size == 0

    // removes the item at the given index, adhering to the heap's properties,
    // and returns it
    fun removeAt(i0: Int): T {
        var i = i0 // current index
        val a = elements!!

        // The last node fills the hole. If the removed index already was the last one, no
        // reordering is needed.
        if (--size > i) {
            swap(i, size)

            // move towards the root while smaller than the parent
            var j = (i - 1) / 2
            var down = false
            if (i > 0) {
                // The moved node can only go one direction. If it is smaller than its parent,
                // sifting up is enough.
                if (a[i]!! < a[j]!!) {
                    swap(i, j)
                    siftUp(j)
                    down = true
                }
            }

            if (!down) {
                // otherwise move towards the leaves
                while (2 * i + 1 < size) {
                    j = 2 * i + 1 // index of the smaller child
                    if (j + 1 < size) {
                        if (a[j + 1]!! < a[j]!!) j++
                    }
                    if (a[i]!! > a[j]!!) { // node > smaller child
                        swap(i, j)
                        i = j
                    } else break
                }
            }
        }

        // After the swap the removed node sits at the old last slot. It is detached, marked with
        // index -1 and its slot cleared.
        return a[size]!!.apply {
            setHeap(null)
            setIndex(-1)
        }.also { a[size] = null }
    }

    @Synchronized
    fun poll(): T? = if (size > 0) removeAt(0) else null

    // restores the heap order from the given index towards the root
    fun siftUp(i0: Int) {
        var i = i0

        while (i > 0) {
            val a = elements!!
            val j = (i - 1) / 2
            // Equal keys stop the climb, so ties keep their current order.
            if (a[j]!! <= a[i]!!) break // heap condition is satisfied
            swap(i, j)
            i = j // index item at new location
        }
    }

    fun swap(i: Int, j: Int) {
        val a = elements!!
        val ii = a[j]!!
        val jj = a[i]!!
        a[i] = ii
        a[j] = jj

        ii.setIndex(i)
        jj.setIndex(j)
    }
}
