package app.chat

import android.view.View
import de.tallator.bibflirt.models.Sex
import java.time.Instant
import java.time.ZoneId

/**
 * The rows of a chat conversation (ConversationAdapter), oldest first. Every insert compares the new
 * row with the row two positions away (rows alternate date header / message): of two messages of
 * the same kind less than a minute apart the earlier one loses its bottom spacing, and of two date
 * headers of the same day the later one is hidden until a tap on its message opens it.
 * Written from the callers; the rules are those of the other copies (app/chat/adapter/ChatItems,
 * de/tallator/bibflirt/ui/chat/ChatItems).
 */
class ChatListItems : ArrayList<ChatListItems.ListItem>() {

    override fun add(index: Int, element: ListItem) {
        element.spacing = DEFAULT_SPACING
        super.add(index, element)
        if (index >= 2) join(get(index - 2), element)
        if (size > index + 2) join(element, get(index + 2))
    }

    /** Plain adds go through the positional add, so the neighbour rules apply to appends too. */
    override fun add(element: ListItem): Boolean {
        add(size, element)
        return true
    }

    fun addItem(element: ListItem): Boolean = add(element)

    fun append(element: ListItem): Boolean = add(element)

    // earlier and later are two rows apart, earlier first in the list
    private fun join(earlier: ListItem, later: ListItem) {
        if (earlier is ChatItem && later is ChatItem) {
            if (earlier.instant != null && later.instant != null &&
                earlier.instant.atZone(ZoneId.systemDefault()).toLocalDate() ==
                later.instant.atZone(ZoneId.systemDefault()).toLocalDate()) {
                later.isLocked = false
                later.visibility = View.GONE
            }
        } else if (earlier is OwnMessageItem && later is OwnMessageItem ||
            earlier is PartnerMessageItem && later is PartnerMessageItem) {
            val a = earlier.instant
            val b = later.instant
            if (a != null && b != null && b.toEpochMilli() - a.toEpochMilli() < 60_000) {
                earlier.spacing = 0
            }
        }
    }

    abstract class ListItem(val instant: Instant?) {
        /** Bottom margin of the row in dp; 0 joins it to the next bubble. */
        var spacing = DEFAULT_SPACING
    }

    open class TextItem(instant: Instant?, val id: Int, val text: String?) : ListItem(instant)

    class OwnMessageItem(instant: Instant?, id: Int, text: String?) : TextItem(instant, id, text)

    class PartnerMessageItem(instant: Instant?, id: Int, text: String?) : TextItem(instant, id, text)

    /** A line from the app inside the conversation (e.g. "profile revealed"). */
    class NotificationItem(id: Int, text: String?) : TextItem(null, id, text)

    /** The note the chat started with: received = my note answered, sent = the other's note I answered. */
    class FlirtReceivedItem(val userId: Int, val text: String?) : ListItem(null)

    class FlirtSentItem(val userId: Int, val text: String?) : ListItem(null)

    /** Header of a match chat without messages: the partner winked. */
    class WinkedItem(val imageUrl: String?, val name: String?, sex: Sex) : ListItem(null) {
        val isMale: Boolean = sex == Sex.male
    }

    /** Date header: [date, time] as TimeFormatter.formatDateAndTime gives them. */
    class ChatItem(instant: Instant?, dates: Array<String>) : ListItem(instant) {
        constructor(dates: Array<String>) : this(Instant.now(), dates)

        val date: String = dates[0]
        val time: String = dates[1]
        /** View.VISIBLE or View.GONE. */
        var visibility = View.VISIBLE
        /** Set when visibility changed; the next bind animates the change. */
        var animate = false
        /** False for a header hidden because an earlier header shows the same day; taps toggle those. */
        var isLocked = true

        override fun equals(other: Any?): Boolean =
            other is ChatItem && other.date == date && other.time == time

        override fun hashCode(): Int = date.hashCode() * 31 + time.hashCode()
    }

    companion object {
        const val DEFAULT_SPACING = 16
    }
}
