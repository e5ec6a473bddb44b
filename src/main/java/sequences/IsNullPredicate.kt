/*
 * Singleton predicate that returns true exactly when its argument is null.
 */
package sequences

import kotlin.jvm.internal.Lambda

internal object IsNullPredicate : Lambda<Boolean>(1), (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item == null
}
