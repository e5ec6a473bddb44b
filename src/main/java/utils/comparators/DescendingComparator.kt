/*
 * Reverse natural order by swapping the operands; reversed() returns the AscendingComparator
 * singleton.
 */
package utils.comparators

import java.util.Comparator

object DescendingComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
    override fun reversed() = AscendingComparator
}
