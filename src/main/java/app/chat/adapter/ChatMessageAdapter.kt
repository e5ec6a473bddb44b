/*
 * Turns a chat's item list into ListView rows: messages from both sides, flirt messages, date
 * separators, hints and a wink card. Each item kind maps to one of seven view types, and getView
 * reuses row bindings through the view tag. A single reveal-profile prompt is kept on the last
 * visible message. It lives in unlockView and revealedView and is tracked through unlockTarget.
 * updateUnlockState must have bound those views before showRevealed or resetUnlockProgress runs,
 * since both dereference them with !!. addMessage mutates items and then calls
 * notifyDataSetChanged to rebind.
 */
package app.chat.adapter

import android.animation.ValueAnimator
import android.os.Build
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chat.adapter.ChatItems.BaseChatItem
import app.chat.adapter.ChatItems.CurrentFlirtMessageItem
import app.chat.adapter.ChatItems.CurrentRevealMessageItem
import app.chat.adapter.ChatItems.DateItem
import app.chat.adapter.ChatItems.HintItem
import app.chat.adapter.ChatItems.OtherFlirtMessageItem
import app.chat.adapter.ChatItems.OtherRevealMessageItem
import app.chat.adapter.ChatItems.WinkedItem
import app.scheduling.partnerName
import app.util.ApiUrls
import app.util.ClickThrottle
import app.util.TextLengthUtils
import app.util.TimeFormatter
import app.util.setHorizontalMargins
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellChatChatmessageCurrentuserBinding
import de.tallator.bibflirt.databinding.CellChatChatmessageOtheruserBinding
import de.tallator.bibflirt.databinding.CellChatDateBinding
import de.tallator.bibflirt.databinding.CellChatFlirtmessageCurrentuserBinding
import de.tallator.bibflirt.databinding.CellChatFlirtmessageOtheruserBinding
import de.tallator.bibflirt.databinding.CellChatHintBinding
import de.tallator.bibflirt.databinding.CellChatWinkedBinding
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.ui.chat.ChatFragment
import de.tallator.bibflirt.utils.DimensionUtils
import de.tallator.bibflirt.utils.FatalException
import pusher.AppConfig
import java.time.Instant

class ChatMessageAdapter(
    val activity: FragmentActivity,
    var allowReveal: Boolean,
    val onUnlockClick: (View) -> Unit
) : BaseAdapter(),
    ChatFragment.ChatAdapterListener {
    var isActive = false

    var lastDateItem: DateItem? = null
    var chat: ModelGetChat? = null

    var unlockView: LinearLayout? = null
    var revealedView: LinearLayout? = null
    var isUnlocking: Boolean = false

    var unlockTarget: Any? = null
    var pendingText: String? = null

    var viewVisibility = View.GONE


    /**
     * Swaps the prompt for the revealed notice on the row last bound by updateUnlockState. It also
     * restores the progress bar and icon, so a later bind sees unlockView as GONE and takes the
     * revealed branch for unlockTarget.
     */
    override fun showRevealed() {
        unlockView!!.visibility = View.GONE
        revealedView!!.findViewById<TextView>(R.id.profileUnlockedTv).text =
            activity.resources.getString(
                R.string.fragment_conversation_revealed,
                chat.partnerName()
            )
        unlockView!!.findViewById<ProgressBar>(R.id.unlockingPb).visibility = View.GONE
        unlockView!!.findViewById<ImageView>(R.id.unlockProfileIv).visibility = View.VISIBLE
        revealedView!!.visibility = View.VISIBLE
    }

    /**
     * Puts the prompt back into its clickable idle state after an unlock attempt, hiding the
     * spinner and showing the icon again.
     */
    override fun resetUnlockProgress() {
        unlockView!!.findViewById<ProgressBar>(R.id.unlockingPb).visibility = View.GONE
        unlockView!!.findViewById<ImageView>(R.id.unlockProfileIv).visibility = View.VISIBLE
        unlockView!!.isEnabled = true
    }


    /**
     * Any WinkedItem is removed before the new message goes in. A DateItem for the current moment
     * is appended ahead of the message only if an equal one is not already present. The message
     * itself gets -1 as its second argument.
     */
    fun addMessage(text: String, time: Instant, userId: Int, chatMessageId: String) {
        // removeIf exists only from API 24, so older devices remove a filtered copy instead.
        if (Build.VERSION.SDK_INT >= 24) {
            items.removeIf { it is WinkedItem }
        } else {
            items.removeAll(items.filterIsInstance<WinkedItem>())
        }
        val ts = TimeFormatter.formatDateTimeParts(Instant.now())
        addItem(DateItem(ts), addAtStart = false)
        // The item class depends on whether userId equals the logged-in user's id, and that class
        // decides the view type and bubble colour in getView.
        if (currentUserId == userId) {
            items.appendItem(
                OtherRevealMessageItem(
                    time,
                    -1,
                    text
                )
            )
        } else {
            items.appendItem(
                CurrentRevealMessageItem(
                    time,
                    -1,
                    userId,
                    chatMessageId,
                    text
                )
            )
        }
        // Without this the ListView keeps showing the old rows and count.
        notifyDataSetChanged()
    }


    /**
     * Predicate used as a Sequence filter that keeps only BaseChatItem entries, which lets
     * getUnreadCount cast the sequence.
     */
    object IsUnlockRequestItem : (Any?) -> Boolean {
        override fun invoke(p1: Any?): Boolean {
            return p1 is BaseChatItem
        }
    }

    /**
     * Keeps items whose unreadCount is nonzero.
     */
    object HasRevealedItem : (BaseChatItem) -> Boolean {
        override fun invoke(p1: BaseChatItem): Boolean {
            return p1.unreadCount != 0
        }
    }

    val items = ChatItems()

    /**
     * The contains check means a date equal to one already listed is never added twice, whether
     * prepended or appended.
     */
    fun addItem(item: DateItem, addAtStart: Boolean) {
        if (!items.contains(item)) {
            if (addAtStart) {
                items.add(0, item)
            } else {
                items.appendItem(item)
            }
        }
    }

    /**
     * Returns the unreadCount of the first chat item that has a nonzero count, or 0 when none does
     * or the list is empty. For counts [0, 3, 5] it returns 3. The unchecked cast matches what the
     * first filter lets through.
     */
    @Suppress("UNCHECKED_CAST")
    fun getUnreadCount(): Int {
        return (items.asSequence().filter(IsUnlockRequestItem) as Sequence<BaseChatItem>)
            .filter(HasRevealedItem).firstOrNull()?.unreadCount ?: 0
    }

    private val inflater: LayoutInflater = activity.layoutInflater
    private val currentUserId = AppConfig.currentUserId()

    // Shows the reveal-profile prompt under the last message while the partner's identity is hidden.
    fun updateUnlockState(unlockLayout: LinearLayout, unlockedLayout: LinearLayout, unlockText: TextView, unlockedText: TextView, position: Int, item: Any?) {
        // Nothing is changed before the chat is loaded, so recycled rows keep whatever prompt
        // state they had.
        if (chat == null) return
        // First branch: the prompt belongs only on the last row, while the identity is hidden and
        // reveal is allowed. With 10 items it goes on position 9. The earlier prompt view is
        // hidden first, because a recycled or older row may still show it.
        if (position == items.size - 1 && !chat!!.getIdentity_revealed() && allowReveal) {
            unlockView?.visibility = View.GONE
            unlockTarget = item
            unlockView = unlockLayout
            unlockLayout.visibility = View.VISIBLE
            unlockText.text = activity.resources.getString(
                R.string.fragment_conversation_reveal_profile,
                chat.partnerName()
            )
            // The throttle passes clicks on to onUnlockClick, with 200 passed as its interval.
            unlockView!!.setOnClickListener(ClickThrottle(200, onUnlockClick))
            revealedView = unlockedLayout
        } else if (item == unlockTarget && unlockView?.visibility==View.GONE) {
            revealedView?.visibility = View.GONE
            revealedView = unlockedLayout
            unlockedText.text = activity.resources.getString(
                R.string.fragment_conversation_revealed,
                chat.partnerName()
            )
            revealedView!!.visibility = View.VISIBLE
        } else if (item!=unlockTarget) {
            unlockedLayout.visibility = View.GONE
            unlockLayout.visibility = View.GONE
        }
    }


    /**
     * Animates an int from start to end. Each frame's value goes to a HeightUpdateListener bound
     * to the view; duration and start are left to the caller.
     */
    fun createHeightAnimator(start: Int, end: Int, view: LinearLayout): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        animator.addUpdateListener(HeightUpdateListener(view))
        return animator
    }


    override fun getCount(): Int {
        return items.size
    }

    /**
     * The list holds nullable entries, so !! fails fast on a null slot rather than returning it.
     */
    override fun getItem(position: Int): Any {
        return items[position]!!
    }

    /**
     * Ids are positions, so they change whenever items are inserted or removed before a row.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Must equal the number of codes getItemViewType returns (0 to 6). ListView only hands getView
     * a convertView of the same type, and that is what makes the tag casts below hold.
     */
    override fun getViewTypeCount(): Int {
        return 7
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]!!
        // Any item kind outside these seven throws instead of rendering.
        return when (item) {
            is OtherFlirtMessageItem -> 0
            is CurrentFlirtMessageItem -> 1
            is OtherRevealMessageItem -> 2
            is CurrentRevealMessageItem -> 3
            is DateItem -> 4
            is HintItem -> 5
            is WinkedItem -> 6
            else -> throw FatalException("unknown object")
        }
    }

    /**
     * Each branch inflates and binds a layout when paramView is null and stores the binding in the
     * view tag. Otherwise it reads the binding back from the tag, then sets every field the item
     * affects.
     */
    override fun getView(position: Int, paramView: View?, parent: ViewGroup): View {
        val item = items[position]!!
        val viewType = getItemViewType(position)
        return when (viewType) {
            0 -> {
                val data = item as OtherFlirtMessageItem
                val messageParams: CellChatFlirtmessageOtheruserBinding
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_flirtmessage_otheruser, parent, false)
                    messageParams = CellChatFlirtmessageOtheruserBinding.bind(view)
                    view.tag = messageParams
                } else {
                    messageParams = paramView.tag as CellChatFlirtmessageOtheruserBinding
                }
                messageParams.message.text = data.text
                messageParams.locationTv.setText(R.string.fragment_conversation_flirt_mine)
                messageParams.root
            }

            1 -> {
                val viewBinding: CellChatFlirtmessageCurrentuserBinding
                val data = item as CurrentFlirtMessageItem
                if (paramView == null) {
                    viewBinding = CellChatFlirtmessageCurrentuserBinding.inflate(inflater, parent, false)
                    viewBinding.root.tag = viewBinding
                } else {
                    viewBinding = paramView.tag as CellChatFlirtmessageCurrentuserBinding
                }
                viewBinding.message.text = data.text
                // chat must be loaded before a row of this type is bound, since the !! fails
                // otherwise.
                if (chat!!.getIdentity_revealed()) {
                    viewBinding.locationTv.text = activity.resources.getString(
                        R.string.fragment_conversation_flirt_other,
                        chat.partnerName()
                    )
                } else {
                    viewBinding.locationTv.setText(R.string.fragment_conversation_flirt)
                }
                viewBinding.root
            }

            2 -> {
                val viewHolder: CellChatChatmessageOtheruserBinding
                val data = item as OtherRevealMessageItem
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_chatmessage_otheruser, parent, false)
                    viewHolder = CellChatChatmessageOtheruserBinding.bind(view)
                    view.tag = viewHolder
                } else {
                    viewHolder = paramView.tag as CellChatChatmessageOtheruserBinding
                }
                // A new throttled listener is set on every bind, so a recycled row reports its
                // current position rather than the one it was created for.
                viewHolder.root.setOnClickListener(ClickThrottle(200, ItemClickAction(this, position)))
                setHorizontalMargins(
                    viewHolder.message.layoutParams as MarginLayoutParams,
                    activity.resources.getDimensionPixelSize(R.dimen.list_items_margin)
                )
                val messageLayoutParams = viewHolder.message.layoutParams as MarginLayoutParams
                messageLayoutParams.topMargin = 0
                // The bottom margin depends on bubbleState, and the layout params are reassigned
                // so the change is applied.
                messageLayoutParams.bottomMargin = DimensionUtils.bottomMarginFor(data.bubbleState).toInt()
                viewHolder.message.layoutParams = messageLayoutParams
                // Link detection applies only when the chat partner is a support user.
                if (chat?.getUser()?.is_support() == true) {
                    viewHolder.message.autoLinkMask = Linkify.ALL
                }
                viewHolder.message.text = data.text
                // bubbleState 0 picks the _2 bubble drawable, and any other state picks the plain
                // one.
                if (data.bubbleState == 0) {
                    viewHolder.message.setBackgroundResource(R.drawable.bubble_green_2)
                } else {
                    viewHolder.message.setBackgroundResource(R.drawable.bubble_green)
                }
                // Text that TextLengthUtils reports as long is drawn at 24sp, and other text at
                // 15sp.
                viewHolder.message.textSize = (if (TextLengthUtils.isLong(data.text)) 24f else 15f)
                val unlockLayout = viewHolder.unlockProfileLl
                val unlockedLayout = viewHolder.profileUnlockedLl
                val unlockText = viewHolder.unlockProfileTv
                val unlockedText = viewHolder.profileUnlockedTv
                // Every bind of this type re-evaluates the reveal prompt, since a recycled cell
                // may still hold it from another position.
                updateUnlockState(unlockLayout, unlockedLayout, unlockText, unlockedText, position, item)
                viewHolder.root
            }

            3 -> {
                val viewHolder: CellChatChatmessageCurrentuserBinding
                val data = item as CurrentRevealMessageItem
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_chatmessage_currentuser, parent, false)
                    viewHolder = CellChatChatmessageCurrentuserBinding.bind(view)
                    view.tag = viewHolder
                } else {
                    viewHolder = paramView.tag as CellChatChatmessageCurrentuserBinding
                }
                viewHolder.root.setOnClickListener(ClickThrottle(200, ItemClickAction(this, position)))

                // The avatar is hidden on every bind of this row type.
                viewHolder.userIv.visibility = View.GONE
                setHorizontalMargins(
                    viewHolder.message.layoutParams as MarginLayoutParams,
                    activity.resources.getDimensionPixelSize(R.dimen.list_items_margin)
                )
                val messageLayoutParams = viewHolder.message.layoutParams as MarginLayoutParams
                messageLayoutParams.topMargin = 0
                messageLayoutParams.bottomMargin = DimensionUtils.bottomMarginFor(data.bubbleState).toInt()
                viewHolder.message.layoutParams = messageLayoutParams
                if (chat?.getUser()?.is_support() == true) {
                    viewHolder.message.autoLinkMask = Linkify.ALL
                }
                viewHolder.message.text = data.text
                if (data.bubbleState == 0) {
                    viewHolder.message.setBackgroundResource(R.drawable.bubble_white_2)
                } else {
                    viewHolder.message.setBackgroundResource(R.drawable.bubble_white)
                }
                viewHolder.message.textSize = (if (TextLengthUtils.isLong(data.text)) 24f else 15f)

                val unlockLayout = viewHolder.unlockProfileLl
                val unlockedLayout = viewHolder.profileUnlockedLl
                val unlockText = viewHolder.unlockProfileTv
                val unlockedText = viewHolder.profileUnlockedTv
                // Same prompt handling as the other side's messages, so the prompt can sit under
                // whichever bubble is last.
                updateUnlockState(unlockLayout, unlockedLayout, unlockText, unlockedText, position, item)
                viewHolder.root
            }

            4 -> {
                val selectionRow: CellChatDateBinding
                val selectionItem = item as DateItem
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_date, parent, false)
                    selectionRow = CellChatDateBinding.bind(view)
                    view.tag = selectionRow
                } else {
                    selectionRow = paramView.tag as CellChatDateBinding
                }
                selectionRow.dateTv.text = selectionItem.dateText
                selectionRow.timeTv.text = selectionItem.timeText
                val view = selectionRow.root
                // The item's visibility is a View constant, so 0 means VISIBLE.
                val selected = selectionItem.visibility
                view.visibility = View.VISIBLE
                // Measuring with UNSPECIFIED specs gives the row's natural height, which the
                // expand and collapse animations use as their full size.
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                // When a change is pending, VISIBLE expands from 0 to the measured height over 300
                // ms. Any other value collapses it to 0, with an AnimationEndListener attached.
                // Clearing the flag stops the next rebind from running the animation again.
                if (selectionItem.animatePending) {
                    if (selected == 0) {
                        val animator = createHeightAnimator(0, view.measuredHeight, view)
                        animator.duration = 300L
                        animator.start()
                    } else {
                        val animator = createHeightAnimator(view.measuredHeight, 0, view)
                        animator.duration = 300L
                        animator.addListener(AnimationEndListener(view))
                        animator.start()
                    }
                    selectionItem.animatePending = false
                } else {
                    // With no pending change, the stored visibility is applied at once.
                    view.visibility = selected
                }
                selectionRow.root
            }

            5 -> {
                val itemView: CellChatHintBinding
                val item = item as HintItem
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_hint, parent, false)
                    itemView = CellChatHintBinding.bind(view)
                    view.tag = itemView
                } else {
                    itemView = paramView.tag as CellChatHintBinding
                }
                itemView.infoTv.text = item.text
                itemView.root
            }

            6 -> {
                val itemView: CellChatWinkedBinding
                val item = item as WinkedItem
                if (paramView == null) {
                    val view = inflater.inflate(R.layout.cell_chat_winked, parent, false)
                    itemView = CellChatWinkedBinding.bind(view)
                    view.tag = itemView
                } else {
                    itemView = paramView.tag as CellChatWinkedBinding
                }
                // Coil loads the image from the resolved URL into the view.
                itemView.image.load(ApiUrls.resolve(item.imageUrl))

                itemView.titleTv.text = activity.resources.getString(
                    R.string.fragment_conversation_winked,
                    item.name
                )

                // The text under the wink title depends only on isMale.
                if (item.isMale) {
                    itemView.text.setText(R.string.fragment_conversation_winked_leave_him_msg)
                } else {
                    itemView.text.setText(R.string.fragment_conversation_winked_leave_her_msg)
                }
                itemView.root
            }

            else -> throw FatalException("unknown viewType")
        }
    }


    /**
     * Returning false makes every row non-selectable for the ListView. Taps on message rows reach
     * the code only through the click listeners set on their root views.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    companion object {
        const val DEFAULT_INT = 0
    }

}
