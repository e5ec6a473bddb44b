/*
 * Natural-order comparator whose reversed() returns the DescendingComparator singleton rather than
 * a wrapper.
 */
package utils.comparators

import java.util.Comparator

object AscendingComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)
    override fun reversed() = DescendingComparator
}
