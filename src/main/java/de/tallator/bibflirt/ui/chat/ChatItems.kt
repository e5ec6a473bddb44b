/*
 * Keeps the chat's item list and, on each insertion, compares the new item with the item two
 * positions away to decide which timing details stay shown. Plain add and appendItem both go
 * through add(index, element), so every insertion runs these checks.
 */
package de.tallator.bibflirt.ui.chat

import android.view.View
import de.tallator.bibflirt.models.Sex
import org.joda.time.DateTime

class ChatItems : ArrayList<ChatItems.ChatItem>() {

    /**
     * Inserting at index 2 or later compares the element with the item two slots before it.
     * Inserting at 0 or 1 compares it with the item two slots after it.
     */
    override fun add(index: Int, element: ChatItem) {
        element.visibility = 16

        if (!isEmpty() && index >= 2) {
            super.add(index, element)

            val before = get(index-2)

            // Messages were sent in the same minute
            if (before is MinuteMessageItem && element is MinuteMessageItem
                || before is ExtendedMessageItem && element is ExtendedMessageItem
            ) {
                // Both times must be non-null. Example: earlier item at 12:00:10 and this one at
                // 12:00:50 differ by 40000 ms, under 60000, so the earlier item's visibility
                // changes.
                if (element.dateTime!!.millis-before.dateTime!!.millis<60*1000) {
                    before.visibility = 0
                }

            // Messages were sent on the same day
            } else if (before is ExpandableChatItem && element is ExpandableChatItem) {
                // Day of year and year are both compared, so only the same calendar date counts as
                // the same day.
                if (element.dateTime!!.dayOfYear==before.dateTime!!.dayOfYear
                    && element.dateTime!!.year==before.dateTime!!.year) {
                    // The later item's date header is hidden, so a same-day run shows its date
                    // only once.
                    element.visibility2 = View.GONE
                    element.showDate = false
                }

            }
        } else {
            super.add(index, element)
            if (!isEmpty() && super.size>index+2) {
                val next = get(index + 2)

                // Messages were sent on the same day
                if (element is ExpandableChatItem && next is ExpandableChatItem) {
                    if (element.dateTime!!.dayOfYear==next.dateTime!!.dayOfYear
                        && element.dateTime!!.year==next.dateTime!!.year) {
                        // Here the new item is the earlier one, so the following item loses its
                        // date header.
                        next.visibility2 = View.GONE
                        next.showDate = false
                    }

                } else if (element is MinuteMessageItem && next is MinuteMessageItem
                    || element is ExtendedMessageItem && next is ExtendedMessageItem
                ) {
                    // The following item's time minus this one's must be under 60000 ms.
                    if (next.dateTime!!.millis-element.dateTime!!.millis<60*1000) {
                        element.visibility = 0
                    }
                }
            }
        }
    }

    /**
     * Appends through the overridden add, so appended items get the same neighbor checks.
     */
    fun appendItem(item: ChatItem): Boolean {
        add(size, item)
        return true
    }

    override fun add(element: ChatItem): Boolean {
        appendItem(element)
        return true
    }

    /**
     * visibility starts at View.VISIBLE, but add overwrites it for every inserted item.
     */
    abstract class ChatItem {
        val dateTime: DateTime?
        var visibility: Int

        internal constructor(time: DateTime?) {
            visibility = View.VISIBLE
            dateTime = time
        }

    }

    open class MessageItem(time: DateTime?, val type: Int, val text: String?) : ChatItem(time)

    /**
     * The time argument is ignored, so dateTime is always null; male is true only for Sex.male.
     */
    class ImageItem(time: DateTime?, val path: String, val name: String?, gender: Sex) : ChatItem(null) {
        val male: Boolean = gender==Sex.male
    }

    open class ReplyItem(time: DateTime?, type: Int, text: String?, extra: Int) : MessageItem(time, type, text)

    /**
     * Passes null instead of time, so dateTime stays null.
     */
    class ReceivedItem(time: DateTime?, type: Int, text: String?, extra: Int) : ReplyItem(null, type, text, extra)

    class SentItem(time: DateTime?, type: Int, text: String?, extra: Int) : ReplyItem(null, type, text, extra)

    class MinuteMessageItem : MessageItem
    {
        constructor(time: DateTime?, type: Int, text: String?) : super(time, type, text)
    }

    class ExtendedMessageItem : MessageItem
    {
        val count: Int
        val label: String?

        constructor(time: DateTime?, type: Int, count: Int, label: String?, text: String?) : super(time, type, text) {
            this.count = count
            this.label = label
        }

    }

    class HeaderItem : MessageItem
    {
        constructor(time: DateTime?, type: Int, text: String?) : super(null, type, text)

    }

    class ExpandableChatItem : ChatItem
    {
        val timeText: String?
        var visibility2: Int
        val dayText: String?
        var selected: Boolean
        var showDate: Boolean

        constructor(date: Array<String>) : this(DateTime(), date)

        // The date array needs at least two entries: index 0 becomes dayText and index 1 timeText.
        constructor(time: DateTime?, date: Array<String>) : super(time) {
            visibility2 = View.VISIBLE
            selected = false
            showDate = true
            dayText = date[0]
            timeText = date[1]
        }

    }
}
