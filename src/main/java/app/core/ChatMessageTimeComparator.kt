/*
 * Compares by time descending, then id descending; clamping keeps the sign of a time gap beyond
 * Int range, e.g. 3,000,000,000 ms gives Int.MAX_VALUE.
 */
package app.core

import de.tallator.bibflirt.models.chat.ModelChatMessage

/** Sort messages recent (top) -> old (bottom) **/
object ChatMessageTimeComparator : Comparator<ModelChatMessage> {

    override fun compare(lhs: ModelChatMessage, rhs: ModelChatMessage): Int {
        val timeDiff = rhs.time - lhs.time
        if (timeDiff != 0L) return Math.max(Math.min(timeDiff, Integer.MAX_VALUE.toLong()), Integer.MIN_VALUE.toLong()).toInt()
        return rhs.id - lhs.id
    }
}
