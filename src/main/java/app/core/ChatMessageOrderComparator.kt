/*
 * Orders chat messages newest first by time, then by higher id first; the long time gap is clamped
 * to Int range before returning.
 */
package app.core

import de.tallator.bibflirt.models.chat.ModelChatMessage

object ChatMessageOrderComparator : Comparator<ModelChatMessage> {

    override fun compare(lhs: ModelChatMessage, rhs: ModelChatMessage): Int {
        val timeDiff = rhs.time - lhs.time
        if (timeDiff != 0L) return Math.max(Math.min(timeDiff, Integer.MAX_VALUE.toLong()), Integer.MIN_VALUE.toLong()).toInt()
        return rhs.id - lhs.id
    }
}
