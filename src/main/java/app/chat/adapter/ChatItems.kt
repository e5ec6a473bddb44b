/*
 * Keeps an ordered list of chat items and, on each insertion, marks neighbouring items so that
 * repeated same-day date items and close same-kind reveals can be shown differently. Every
 * insertion runs through add(index, element). Appending with add(element) or appendMessage inserts
 * at size, so it takes the index ≥ 2 branch once the list holds two items. The state it changes
 * lives on the items themselves: flags on every Message, and gap and visible on date items.
 */
package app.chat.adapter

import de.tallator.bibflirt.models.Sex
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

class ChatItems : ArrayList<ChatItems.Message>() {

    /*
     * A new item is compared with the item two positions away: of two messages of the
     * same kind less than a minute apart, one loses its flags, and of two date items
     * of the same day, one is hidden.
     */
    override fun add(index: Int, element: Message) {
        // Each inserted item starts with flags 0x10, so adding an item again resets its flags; the
        // checks below may then clear them.
        element.flags = 0x10

        // Near the front there is no item two places before, so the item two places after is
        // checked instead; e.g. inserting at 0 into [A, B, C] gives [new, A, B, C] and compares
        // with B.
        if (isEmpty() || index < 2) {
            super.add(index, element)

            // get(index + 2) exists only when size is greater than index + 2.
            if (!isEmpty() && size > index + 2) {
                get(index + 2).apply {
                    when (this) {
                        is DateItem -> {
                            // Calendar days in the system time zone are compared, so 23:00 and
                            // 01:00 the next day are different days. The later date item of a
                            // same-day pair is hidden.
                            if (element is DateItem && sameDay(element.time, time)) {
                                gap = 8
                                this.visible = false
                            }
                        }
                        is NumberedMessage -> {
                            // The pair must be two OtherReveal or two CurrentReveal items; mixed
                            // kinds never match.
                            if ((element is OtherReveal && this is OtherReveal) or (element is CurrentReveal && this is CurrentReveal)) {
                                // Here the existing item comes later, so the gap is its time minus
                                // the new item's time; e.g. 10:00:30 minus 10:00:00 is 30 000 ms,
                                // so the new, earlier item loses its flags. A negative gap also
                                // passes. Both reveals need a non-null time or !! throws.
                                if (this.time!!.toEpochMilli() - element.time!!.toEpochMilli() < 60_000) {
                                    element.flags = 0
                                }
                            }
                        }
                    }
                }
            }

            return
        }

        super.add(index, element)

        get(index - 2).apply {

            when (this) {
                is DateItem -> {
                    // The new date item is the later one of a same-day pair, so it is the one
                    // hidden.
                    if (element is DateItem && sameDay(element.time, time)) {
                        element.gap = 8
                        element.visible = false
                    }
                }
                is NumberedMessage -> {
                    if ((element is OtherReveal && this is OtherReveal) or (element is CurrentReveal && this is CurrentReveal)) {
                        // The new item is the later one, so the earlier reveal loses its flags,
                        // just as in the front branch.
                        if (element.time!!.toEpochMilli() - time!!.toEpochMilli() < 60_000) {
                            flags = 0
                        }
                    }
                }
            }

        }

    }

    /**
     * Converts both instants to local dates in the system default zone and requires zero whole
     * days between them; both arguments must be non-null.
     */
    private fun sameDay(a: Instant?, b: Instant?): Boolean {
        val zone = ZoneId.systemDefault()
        return ChronoUnit.DAYS.between(a!!.atZone(zone).toLocalDate(), b!!.atZone(zone).toLocalDate()) == 0L
    }

    fun appendMessage(element: Message): Boolean {
        add(size, element)
        return true
    }

    override fun add(element: Message): Boolean {
        appendMessage(element)
        return true
    }

    abstract class Message(val time: Instant?) {
        var flags = 0
    }

    open class NumberedMessage(time: Instant?, open val id: Int, open val text: String?) : Message(time)

    open class FlirtMessage(time: Instant?, id: Int, text: String?, kind: Int) : NumberedMessage(time, id, text)

    /**
     * The time argument is dropped and null is passed up, so CurrentFlirt, OtherFlirt, Hint and
     * CurrentWinked always carry a null time.
     */
    class CurrentFlirt(time: Instant?, id: Int, text: String?, kind: Int) : FlirtMessage(null, id, text, kind)

    class OtherFlirt(time: Instant?, id: Int, text: String?, kind: Int) : FlirtMessage(null, id, text, kind)

    class CurrentReveal(time: Instant?, id: Int, otherId: Int, otherText: String?, text: String?) : NumberedMessage(time, id, text)

    class OtherReveal(time: Instant?, id: Int, text: String?) : NumberedMessage(time, id, text)

    class Hint(time: Instant?, id: Int, text: String?): NumberedMessage(null, id, text)

    class DateItem(time: Instant?, times: Array<String>): Message(time) {
        /**
         * Stamps the date item with the current instant.
         */
        constructor(times: Array<String>) : this(Instant.now(), times)

        /**
         * times must hold at least two entries: the first becomes the title and the second the
         * subtitle.
         */
        val title = times[0]
        val subtitle = times[1]
        var gap = 0
        var visible = true
        var pending = false
    }

    class CurrentWinked(time: Instant?, val path: String, val text: String?, gender: Sex) : Message(null) {
        /**
         * True only when gender equals Sex.male.
         */
        val male = gender == Sex.male
    }
}
