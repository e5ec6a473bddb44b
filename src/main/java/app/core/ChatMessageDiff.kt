package app.core

import de.tallator.bibflirt.models.chat.ModelChatMessage
import io.realm.RealmList
import java.util.ConcurrentModificationException

/**
 * Removes messages from new collection that are in old collection and returns a mutable list with remaining messages.
 */
fun excludeOldMessages(
    oldMessages: RealmList<ModelChatMessage>,
    newMessages: RealmList<ModelChatMessage>
): MutableList<ModelChatMessage> {
    val result = newMessages.toMutableList()
    val listSize = newMessages.size
    for(i in 0..newMessages.lastIndex)
        // If newMessages changes size during the loop, the function throws instead of reading
        // shifted indexes.
        if(newMessages.size == listSize) {
            val message = newMessages[i]
            for(otherMessage in oldMessages)
                if (message.id == otherMessage.id)
                    // Matching is by id, but remove drops the first element equal to the message.
                    result.remove(message)
        } else
            throw ConcurrentModificationException()
    return result
}
