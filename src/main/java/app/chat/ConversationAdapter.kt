/*
 * Feeds a RecyclerView chat screen from a ChatListItems list. getItemViewType maps each item class
 * to a number from 0 to 6, onCreateViewHolder inflates the matching layout into a holder, and each
 * holder's bind reads its item back by position and fills the views. addMessage and addDateItem
 * change the list and post the matching insert or remove notifications. Message rows share reveal
 * state kept in unlockView, revealedView and revealedKey through updateRevealState.
 * showUnlockReady and showProfileUnlocked act on the views that state points to, so a bind of the
 * last message must have run first.
 */
package app.chat

import android.animation.ValueAnimator
import android.content.Context
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.animation.AnimationUpdateListener
import api.Subscription
import binding.FlirtOtherBinding
import app.binding.IabDialogBinding
import app.binding.LinearPairBinding
import binding.MessageMeBinding
import binding.MessagePartnerBinding
import binding.NoteMeBinding
import binding.WinkedBinding
import coil.load
import com.google.android.material.imageview.ShapeableImageView
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener
import core.MessageTextStyle
import app.core.TimeFormatter
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.ui.common.LineBreakTextView
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.dpToPx
import java.time.Instant

/**
 * canReveal is read on every message bind, so a change affects only rows bound afterwards.
 * onUnlockClick is wrapped in a DebouncedClickListener and set on the row that shows the reveal
 * prompt.
 */
class ConversationAdapter(private val fragment: FragmentActivity, var canReveal: Boolean, private val onUnlockClick: (View) -> Unit) : RecyclerView.Adapter<ConversationAdapter.BaseHolder>() {
    /**
     * Read once when the adapter is built; addMessage compares each author against it to pick an
     * own or partner row.
     */
    val ownId = Subscription.getUserId()
    val items: ChatListItems = ChatListItems()
    var hasPending = false
    var chat: ModelGetChat? = null
    /**
     * Prompt layout of the row currently showing the reveal prompt; updateRevealState sets it on
     * the last message and hides the previous one when a new last row takes over.
     */
    var unlockView: LinearLayout? = null
    /**
     * Revealed-note layout paired with unlockView, or with the row of revealedKey once the prompt
     * is gone; showProfileUnlocked makes it visible.
     */
    var revealedView: LinearLayout? = null
    var isRevealing = false
    /**
     * Item whose row carried the prompt, compared with == so a rebound or recycled row for that
     * item can show the revealed note.
     */
    var revealedKey: Any? = null
    var pendingText: String? = null
    var dateEntry: ChatListItems.ChatItem? = null
    var pageSize = 8

    /**
     * Stable ids come from getItemId, which returns the position, so an id follows the slot rather
     * than the item.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Walks the list from the top and returns the id of the first TextItem whose id is not 0, or 0
     * when there is none. Messages added through addMessage carry -1, so they qualify as well.
     */
    fun getUnlockCost(): Int {
        val item = items.asSequence()
            .filter { it is ChatListItems.TextItem }
            .filter { (it as ChatListItems.TextItem).id != 0 }
            .firstOrNull() as ChatListItems.TextItem?
        return item?.id ?: 0
    }

    /**
     * Moves the prompt row to its revealed look: hides the prompt, fills the revealed note with
     * the partner's name and shows it, and resets the progress bar and icon inside the prompt
     * layout. unlockView, revealedView, chat and chat.user must all be set, or a !! throws. The
     * values 8 and 0 are View.GONE and View.VISIBLE.
     */
    fun showProfileUnlocked() {
        unlockView!!.visibility = 8
        val p = revealedView
        val view = p!!.findViewById<TextView>(R.id.profileUnlockedTv)
        val g1 = fragment
        val m = chat
        val user = m!!.user!!
        view.text = g1.resources.getString(R.string.fragment_conversation_revealed, user.name)
        val o1 = unlockView
        o1!!.findViewById<View>(R.id.unlockingPb).visibility = 8
        val o2 = unlockView
        o2!!.findViewById<View>(R.id.unlockProfileIv).visibility = 0
        revealedView!!.visibility = 0
    }

    /**
     * Returns the prompt to its idle look after an unlock attempt: hides the progress bar, shows
     * the icon and re-enables clicks. unlockView must already be set by a bind.
     */
    fun showUnlockReady() {
        val o = unlockView
        o!!.findViewById<View>(R.id.unlockingPb).visibility = 8
        val o1 = unlockView
        o1!!.findViewById<View>(R.id.unlockProfileIv).visibility = 0
        val o2 = unlockView
        o2!!.isEnabled = true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /** Number of message rows (own, partner and app notifications), used to page older messages. */
    fun messageCount(): Int = items.count { it is ChatListItems.TextItem }

    /**
     * These numbers must match the branches of onCreateViewHolder, because each holder casts the
     * item at its position to the class mapped here. An unmapped class throws FatalException.
     */
    override fun getItemViewType(position: Int): Int {
       return when (getItem(position)) {
            is ChatListItems.FlirtReceivedItem -> 0
            is ChatListItems.FlirtSentItem -> 1
            is ChatListItems.OwnMessageItem -> 2
            is ChatListItems.PartnerMessageItem -> 3
            is ChatListItems.ChatItem -> 4
            is ChatListItems.NotificationItem -> 5
            is ChatListItems.WinkedItem -> 6
            else -> throw FatalException("unknown object")
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Each branch inflates without attaching to parent and looks up every required child. A layout
     * missing one of them fails here, naming the resource, before any bind runs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return when (viewType) {
            0 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_note_me, parent, false)
                val locationTv = findRequiredView<TextView>(view, R.id.locationTv)
                val message = findRequiredView<LineBreakTextView>(view, R.id.message)
                val binding = NoteMeBinding(view as LinearLayout, locationTv, message)
                FlirtMineHolder(binding)
            }
            1 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val binding = FlirtOtherBinding.inflate(inflater, parent)
                FlirtOtherHolder(binding)
            }
            2 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_message_me, parent, false)
                val message = findRequiredView<LineBreakTextView>(view, R.id.message)
                val profileUnlockedLl = findRequiredView<LinearLayout>(view, R.id.profileUnlockedLl)
                val profileUnlockedTv = findRequiredView<TextView>(view, R.id.profileUnlockedTv)
                // Looked up only to check that the view is present; showUnlockReady and
                // showProfileUnlocked find this view and the progress bar again by id.
                findRequiredView<ImageView>(view, R.id.unlockProfileIv)
                val unlockProfileLl = findRequiredView<LinearLayout>(view, R.id.unlockProfileLl)
                val unlockProfileTv = findRequiredView<TextView>(view, R.id.unlockProfileTv)
                findRequiredView<ProgressBar>(view, R.id.unlockingPb)
                val binding = MessageMeBinding(view as LinearLayout, message, profileUnlockedLl, profileUnlockedTv, unlockProfileLl, unlockProfileTv)
                BubbleGreenHolder(binding)
            }
            3 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_message_partner, parent, false)
                findRequiredView<LinearLayout>(view, R.id.linearLayout)
                val message = findRequiredView<LineBreakTextView>(view, R.id.message)
                val profileUnlockedLl = findRequiredView<LinearLayout>(view, R.id.profileUnlockedLl)
                val profileUnlockedTv = findRequiredView<TextView>(view, R.id.profileUnlockedTv)
                findRequiredView<ImageView>(view, R.id.unlockProfileIv)
                val unlockProfileLl = findRequiredView<LinearLayout>(view, R.id.unlockProfileLl)
                val unlockProfileTv = findRequiredView<TextView>(view, R.id.unlockProfileTv)
                findRequiredView<ProgressBar>(view, R.id.unlockingPb)
                val userIv = findRequiredView<ShapeableImageView>(view, R.id.userIv)
                val binding = MessagePartnerBinding(view as LinearLayout, message, profileUnlockedLl, profileUnlockedTv, unlockProfileLl, unlockProfileTv, userIv)
                BubbleWhiteHolder(binding)
            }
            4 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_date, parent, false)
                val dateTv = findRequiredView<TextView>(view, R.id.dateTv)
                val timeTv = findRequiredView<TextView>(view, R.id.timeTv)
                val binding = LinearPairBinding(view as LinearLayout, dateTv, timeTv)
                DateHolder(binding)
            }
            5 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_hint, parent, false)
                val infoTv = findRequiredView<TextView>(view, R.id.infoTv)
                val binding = IabDialogBinding(0, infoTv, view as LinearLayout)
                HintHolder(binding)
            }
            6 -> {
                val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.chat_winked, parent, false)
                val image = findRequiredView<ShapeableImageView>(view, R.id.image)
                val text = findRequiredView<TextView>(view, R.id.text)
                val titleTv = findRequiredView<TextView>(view, R.id.titleTv)
                val binding = WinkedBinding(view as LinearLayout, image, text, titleTv)
                WinkedHolder(binding)
            }
            else -> throw FatalException("unknown viewType")
        }
    }

    // Looks up a child of an inflated item layout and fails the same way generated view bindings do.
    private fun <T : View> findRequiredView(view: View, id: Int): T {
        return ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Removes every wink row, makes sure a date row exists, then appends the message. Each wink
     * row's position is looked up just before it is removed, so the index sent to
     * notifyItemRemoved matches the list at that moment. Going from the last row backwards leaves
     * earlier positions unchanged.
     */
    fun addMessage(text: String, instant: Instant, authorId: Int) {
        val winkedItems = items.filter { it is ChatListItems.WinkedItem }
        for (index in winkedItems.lastIndex downTo 0) {
            val position = items.indexOf(winkedItems[index])
            items.remove(winkedItems[index])
            notifyItemRemoved(position)
        }

        // The date text is built from the current time, not from instant. addDateItem skips it
        // when an equal entry is already in the list.
        val dateEntry =  ChatListItems.ChatItem(TimeFormatter.formatDateAndTime(Instant.now()))
        addDateItem(dateEntry, false)

        // New messages carry id -1. The row type depends on whether authorId equals ownId: ownId 5
        // and authorId 5 gives an own green bubble, and any other author gives a partner bubble.
        if (ownId == authorId) items.addItem(ChatListItems.OwnMessageItem(instant, -1, text))
        else items.addItem((ChatListItems.PartnerMessageItem(instant, -1, text)))
        // The message was just appended, so its position is itemCount - 1 after the add.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Does nothing when an equal item is already present. A collapsed entry goes to the top at
     * position 0, any other entry goes to the end, and the notification uses the same position.
     */
    fun addDateItem(item: ChatListItems.ChatItem, isCollapsed: Boolean) {
        if (!items.contains(item)) {
            if(isCollapsed){
                items.add(0, item)
                notifyItemInserted(0)
            }else {
                items.addItem(item)
                notifyItemInserted(itemCount - 1)
            }
        }
    }

    /**
     * Casts the raw list element and throws for an element that is not a ListItem.
     */
    fun getItem(position: Int): ChatListItems.ListItem {
        return items[position] as ChatListItems.ListItem
    }

    /**
     * An id equals its position, so position 3 always has id 3 whatever item sits there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holders receive a position rather than an item and read the item through getItem at bind
     * time.
     */
    abstract class BaseHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(position: Int)
    }

    // Shows the reveal-profile prompt under the last message while the partner's identity is hidden,
    // and the "revealed" note under the message that carried the prompt.
    private fun updateRevealState(unlockLl: LinearLayout, unlockedLl: LinearLayout, lockedTv: TextView, unlockedTv: TextView, position: Int, item: ChatListItems.TextItem) {
        // Nothing changes while chat is null. First, the last row takes over the prompt while the
        // identity is hidden and canReveal is true; its item is recorded as revealedKey. Next, the
        // revealedKey row becomes the revealed-note row once the prompt has been hidden. Any other
        // row hides both layouts. The revealedKey row is left as it was while its prompt is still
        // visible.
        if (chat != null) {
            if (position == items.size - 1) {
                if (!chat!!.identity_revealed && canReveal) {
                    // The previous prompt row may be off screen or recycled; hiding it keeps the
                    // prompt only on the newest last row.
                    unlockView?.visibility = View.GONE
                    revealedKey = item
                    unlockView = unlockLl
                    unlockLl.visibility = View.VISIBLE
                    lockedTv.text = fragment.resources.getString(R.string.fragment_conversation_reveal_profile, chat!!.user!!.name)
                    // The listener is set again on every bind because the layout belongs to a
                    // recycled view.
                    unlockView!!.setOnClickListener(DebouncedClickListener(onUnlockClick))
                    revealedView = unlockedLl
                    return
                }
            }
            if (item == revealedKey) {
                val currentUnlockView = unlockView
                if (currentUnlockView != null && currentUnlockView.visibility == View.GONE) {
                    revealedView?.visibility = View.GONE
                    revealedView = unlockedLl
                    unlockedTv.text = fragment.resources.getString(R.string.fragment_conversation_revealed, chat!!.user!!.name)
                    revealedView!!.visibility = View.VISIBLE
                    return
                }
            }
            // Recycled rows can still show layouts from an earlier item, so rows other than the
            // key row hide both layouts explicitly.
            if (item != revealedKey) {
                unlockedLl.visibility = View.GONE
                unlockLl.visibility = View.GONE
            }
        }
    }

    /**
     * Own message row; it is bound the same way as BubbleWhiteHolder except for the green
     * drawables and the absence of an avatar.
     */
    inner class BubbleGreenHolder(val binding: MessageMeBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.OwnMessageItem
            // The listener captures the position at bind time.
            binding.root.setOnClickListener(DebouncedClickListener(ItemSelectClick(this@ConversationAdapter, position)))

            val params = binding.message.layoutParams as ViewGroup.MarginLayoutParams
            val margin = fragment.resources.getDimensionPixelSize(R.dimen.list_items_margin)
            params.marginStart = margin
            params.marginEnd = margin
            params.topMargin = 0
            // spacing is in dp. With spacing 0 there is no bottom margin and the _2 drawable is
            // used; any other value gives that margin and the plain bubble.
            params.bottomMargin = item.spacing.dpToPx().toInt()
            binding.message.layoutParams = params

            // The link mask is set only for support chats, and it is set before the text because
            // TextView applies the mask when text is assigned.
            if (chat?.user?.is_support == true)
                binding.message.autoLinkMask = (Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

            binding.message.text = item.text
            binding.message.setBackgroundResource(if (item.spacing == 0) R.drawable.bubble_green_2 else R.drawable.bubble_green)
            // The size is 24sp when MessageTextStyle.useLargeText accepts the text, and 15sp
            // otherwise.
            binding.message.textSize = if (MessageTextStyle.useLargeText(item.text)) 24.0f else 15.0f
            // Passes this row's own reveal views; updateRevealState may keep them as unlockView or
            // revealedView.
            updateRevealState(binding.unlockProfileLl, binding.profileUnlockedLl, binding.unlockProfileTv, binding.profileUnlockedTv, position, item)
        }
    }

    /**
     * Partner message row, bound like BubbleGreenHolder but with white bubbles and the avatar
     * always hidden.
     */
    inner class BubbleWhiteHolder(val binding: MessagePartnerBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.PartnerMessageItem
            binding.root.setOnClickListener(DebouncedClickListener(ItemSelectClick(this@ConversationAdapter, position)))
            binding.userIv.visibility = View.GONE

            val params = binding.message.layoutParams as ViewGroup.MarginLayoutParams
            val margin = fragment.resources.getDimensionPixelSize(R.dimen.list_items_margin)
            params.marginStart = margin
            params.marginEnd = margin
            params.topMargin = 0
            params.bottomMargin = item.spacing.dpToPx().toInt()
            binding.message.layoutParams = params

            if (chat?.user?.is_support == true)
                binding.message.autoLinkMask = (Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

            binding.message.text = item.text
            binding.message.setBackgroundResource(if (item.spacing == 0) R.drawable.bubble_white_2
                else R.drawable.bubble_white)
            binding.message.textSize = if (MessageTextStyle.useLargeText(item.text)) 24.0f else 15.0f
            updateRevealState(binding.unlockProfileLl, binding.profileUnlockedLl, binding.unlockProfileTv, binding.profileUnlockedTv, position, item)
        }
    }

    /**
     * chat must be set, or the !! throws. The header names the partner only once identity_revealed
     * is true.
     */
    inner class FlirtOtherHolder(val binding: FlirtOtherBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.FlirtSentItem
            (binding.messageView as LineBreakTextView).text = item.text
            val display = chat
            if (display!!.identity_revealed) {
                val b1 = binding.headerTv
                val g1 = fragment
               val m = chat
                val user = m!!.user!!
                b1.text = g1.resources.getString(R.string.fragment_conversation_flirt_other, user.name)
            } else {
                binding.headerTv.setText(R.string.fragment_conversation_flirt)
            }
        }
    }

    /**
     * Binds the item's text and a fixed label without reading any chat state.
     */
    inner class FlirtMineHolder(val binding: NoteMeBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.FlirtReceivedItem
            binding.message.setText(item.text)
            binding.locationTv.setText(R.string.fragment_conversation_flirt_mine)
        }
    }

    inner class DateHolder(val binding: LinearPairBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.ChatItem
            binding.divider.text = item.date
            (binding.label as TextView).text = item.time
            // Both specs are UNSPECIFIED with size 0, so measuredHeight is the row's natural
            // height, used as the end or start value of the animation.
            binding.root.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
            // Only the first bind after animate was set animates, for 300 ms. The flag is cleared,
            // so a rebind while scrolling jumps to the end state with duration 0.
            val duration = if (item.animate) 300L else 0L
            item.animate = false

            // visibility 0, which is View.VISIBLE, expands the row from 0 to the measured height.
            // Any other value collapses it to 0, and HideOnEndListener receives binding.rootView
            // for the end of the animation.
            if (item.visibility == 0) {
                val view = binding.root
                view.visibility = View.VISIBLE
                val animator = ValueAnimator.ofInt(0, view.measuredHeight)
                animator.addUpdateListener(AnimationUpdateListener(view, 1))
                animator.duration = duration
                animator.start()
            } else {
                val view = binding.root
                val animator = ValueAnimator.ofInt(view.measuredHeight, 0)
                animator.addUpdateListener(AnimationUpdateListener(view, 1))
                animator.duration = duration
                animator.addListener(HideOnEndListener(binding.rootView))
                animator.start()
            }
        }
    }

    /**
     * Shows only the notification text.
     */
    inner class HintHolder(val binding: IabDialogBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.NotificationItem
            (binding.card as TextView).text = item.text
        }
    }

    /**
     * Wink row: the image URL is passed through BaseUrlProvider.parseUrl before Coil loads it, and
     * isMale selects which of the two leave-a-message strings is shown.
     */
    inner class WinkedHolder(val binding: WinkedBinding) : BaseHolder(binding) {
        override fun bind(position: Int) {
            val item = getItem(position) as ChatListItems.WinkedItem
            val url = BaseUrlProvider.parseUrl(item.imageUrl)
            binding.image.load(url)
            binding.titleTv.text = fragment.resources.getString(R.string.fragment_conversation_winked, item.name)
            if (item.isMale) binding.text.setText(R.string.fragment_conversation_winked_leave_him_msg)
            else binding.text.setText(R.string.fragment_conversation_winked_leave_her_msg)
        }
    }
}
