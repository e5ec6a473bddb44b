/*
 * Orders elements by comparing their negated sort_index values, reversing ascending order; each
 * element is cast to ModelHyperItemBase.
 */
package app.zenrenix

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import java.util.Comparator

// Highest sort index first
class SortIndexComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(-(o1 as ModelHyperItemBase).sort_index, -(o2 as ModelHyperItemBase).sort_index)
    }
}
