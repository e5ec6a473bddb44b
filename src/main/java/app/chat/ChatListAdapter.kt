/*
 * Adapts one mixed list of chats and chat requests to a RecyclerView, where requestFilter decides
 * which entries are visible and every adapter position counts only the visible ones. getChatAt
 * turns an adapter position into a chat, and filteredPosition turns a raw list index into an
 * adapter position. The mutators (updateChat, addChats, removeChat, removeProgressIndicators) edit
 * the raw list first and then notify with filtered positions, so notifications must be computed
 * against the same filter that getItemCount uses. Binding fills each row, showing only a spinner
 * for chats numbered 0, and row taps report the filtered position to onItemClickListener.
 */
package app.chat

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.CellChatGroupBinding
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.TimeFormatter
import app.event.ImageLoaders
import logging.AppLog
import app.ui.TextStyles
import coil.request.ImageRequest
import com.google.android.material.imageview.ShapeableImageView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.network.MyRetrofit
import java.time.Instant
import java.util.ConcurrentModificationException

/**
 * Theme and text colors are resolved once here from the activity and reused for every bound row.
 */
class ChatListAdapter(context: FragmentActivity) :
    RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    // 0 lists regular chats, 1 lists chat requests.
    @JvmField
    var requestFilter: Int = 0

    /**
     * Receives a filtered adapter position, so callers must map it through getChatAt rather than
     * index chats directly.
     */
    @JvmField
    var onItemClickListener: ((Int) -> Unit)? = null

    @JvmField
    var onItemLongClickListener: ((Int) -> Unit)? = null

    /**
     * Theme colorPrimary, used for the title of rows whose last message is unread.
     */
    private val accentColor: Int

    /**
     * Used for read titles and for unread message text.
     */
    private val secondaryTextColor: Int

    /**
     * Used for the message text of rows whose last message was seen.
     */
    private val mutedTextColor: Int

    /**
     * Raw, unfiltered list in display order; indices here are not adapter positions, and assigning
     * a new list through this property sends no notification.
     */
    var chats = ArrayList<ModelChat>()

    init {
        // Stable ids come from getItemId, that is, the chat number of the visible chat at each
        // position.
        setHasStableIds(true)
        val loaded =
            ImageLoaders.resolveColorAttr(context, R.attr.colorPrimary, Color.WHITE)

        // WHITE is also the fallback passed above, so a resolved white counts as a missing
        // attribute and construction fails.
        if (loaded == Color.WHITE) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }

        accentColor = loaded
        secondaryTextColor = ContextCompat.getColor(context, R.color.black_74)
        mutedTextColor = ContextCompat.getColor(context, R.color.black_38)
    }

    /**
     * Looks the chat up by equality and picks one of three paths: a removed flag deletes it, a
     * known chat is replaced in its raw slot, and an unknown chat is put at the front. For
     * example, with requestFilter 0 and chats [request, A, B], updating B at raw index 2 notifies
     * filtered position 1, because only A matches before it.
     */
    fun updateChat(chat: ModelChat) {
        val index = chats.indexOf(chat)
        if (chat.removed) {
            removeChat(chat)
        } else if (index != -1) {
            chats[index] = chat
            if (matchesFilter(chat)) {
                notifyItemChanged(filteredPosition(index))
            }
        } else {
            // Raw index 0 is also filtered position 0 whenever the new chat matches, so
            // notifyItemInserted(0) is correct.
            chats.add(0, chat)
            if (matchesFilter(chat)) {
                notifyItemInserted(0)
            }
        }
    }

    /**
     * Scans the whole list on every call, so the cost grows with the raw size, not the visible
     * size.
     */
    override fun getItemCount(): Int {
        var count = 0
        for (chat in chats) {
            if (matchesFilter(chat)) {
                if (++count < 0) {
                    throw ArithmeticException("Count overflow has happened.")
                }
            }
        }

        return count
    }

    override fun getItemId(position: Int): Long {
        return getChatAt(position).chat.toLong()
    }

    /**
     * initialPosition is a filtered position and is resolved through getChatAt.
     */
    override fun onBindViewHolder(viewHolder: ChatViewHolder, initialPosition: Int) {
        val chat = getChatAt(initialPosition)
        val binding = viewHolder.binding

        // A chat numbered 0 is a placeholder row: only the progress bar is shown and none of the
        // other views are updated.
        if (chat.chat == 0) {
            binding.views.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
        } else {
            binding.views.visibility = View.VISIBLE
            binding.progress.visibility = View.GONE

            // The same sent-and-not-revealed test also picks the title (below) and shows the lock
            // icons, so the three must stay in step.
            val pictureRes = if (chat.type == "lantaria_sent" && !chat.identity_revealed) {
                BaseUrlProvider.parseUrl(chat.user?.picture_blurred)
            } else {
                BaseUrlProvider.parseUrl(chat.user?.picture)
            }

            // Coil loads asynchronously into the target view, so the picture can appear after
            // binding returns.
            var imageRequest = ImageLoaders.imageLoader(binding.image.context)
            val request = ImageRequest.Builder(binding.image.context).apply {
                data(pictureRes)
                target(binding.image)
            }
            imageRequest.enqueue(request.build())


            // Any type other than the three listed falls back to the direct-chat icon.
            val imageId = when (chat.type) {
                "lantaria_sent", "lantaria_received" ->
                    R.drawable.ic_paperplane_24dp
                "dejavu" ->
                    R.drawable.ic_notification
                else ->
                    R.drawable.ic_dm_chat
            }

            imageRequest = ImageLoaders.imageLoader(binding.typeIconIv.context)
            val targetRequest = ImageRequest.Builder(binding.typeIconIv.context).apply {
                data(imageId)
                target(binding.typeIconIv)
            }
            imageRequest.enqueue(targetRequest.build())

            val resources = binding.root.context
            // A chat with a nonzero number is assumed to have a user, so a null user throws here.
            val userName = chat.user!!.name.orEmpty()

            val titleText =
                if (chat.type == "lantaria_sent" && !chat.identity_revealed) {
                    // Only the first character of the name is passed as the format argument; for
                    // example, a name "Xy" gives 'X', and an empty name passes the empty string.
                    val formattedName =
                        if (userName.isNotEmpty()) userName.first() else userName
                    resources.resources.getString(
                        R.string.fragment_conversation_flirt_other_in_list,
                        formattedName
                    )
                } else {
                    userName
                }

            binding.locationTv.text = titleText

            if (chat.type == "lantaria_sent" && !chat.identity_revealed) {
                binding.lockIv.visibility = View.VISIBLE
                binding.lockBgIv.visibility = View.VISIBLE
            } else {
                binding.lockIv.visibility = View.GONE
                binding.lockBgIv.visibility = View.GONE
            }

            val lastMessage = chat.last_message

            // A missing last message or a seen value of false both take the unread branch.
            if (lastMessage?.seen == true) {
                binding.locationTv.setTextColor(secondaryTextColor)
                TextStyles.applyReadStyle(binding.locationTv)
                TextStyles.applyReadStyle(binding.message)
                binding.message.setTextColor(mutedTextColor)
                binding.typeBgIv.setBackgroundResource(R.drawable.circle_black_a500)
            } else {
                binding.locationTv.setTextColor(accentColor)
                TextStyles.applyUnreadStyle(binding.locationTv)
                TextStyles.applyUnreadStyle(binding.message)
                binding.message.setTextColor(secondaryTextColor)
                binding.typeBgIv.setBackgroundResource(R.drawable.circle_default)
            }

            binding.message.text = chat.last_message?.text

            // latest_action is in seconds; multiplying by 1000L yields a Long in milliseconds, so
            // 90 becomes 90000. Today's chats show a time, older ones show a date.
            val dateText =
                if (DateUtils.isToday(chat.latest_action * 1000L)) {
                    TimeFormatter.shortTimeFormatter.value
                        .format(Instant.ofEpochMilli(chat.latest_action * 1000L))
                } else {
                    TimeFormatter.shortLocalDateFormatter.value
                        .format(Instant.ofEpochMilli(chat.latest_action * 1000L))
                }

            binding.dateTv.text = dateText
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChatViewHolder {

        // Inflates without attaching to the parent, because RecyclerView attaches row views
        // itself.
        val inflater =
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val rootView = inflater.inflate(
            R.layout.cell_chat_group,
            parent,
            false
        )

        // Each required child is looked up by id, and a missing one fails at once with its
        // resource name instead of failing later during binding.
        val dateTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.dateTv) ?: missing(rootView, R.id.dateTv)
        // frameLayout is only checked for presence; it is not kept in the binding.
        ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.frameLayout) ?: missing(rootView, R.id.frameLayout)
        val image = ViewBindings.findChildViewById<ShapeableImageView>(rootView, R.id.image) ?: missing(rootView, R.id.image)
        val locationTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.locationTv) ?: missing(rootView, R.id.locationTv)
        val lockBgIv = ViewBindings.findChildViewById<ImageView>(rootView, R.id.lockBgIv) ?: missing(rootView, R.id.lockBgIv)
        val lockIv = ViewBindings.findChildViewById<ImageView>(rootView, R.id.lockIv) ?: missing(rootView, R.id.lockIv)
        val message = ViewBindings.findChildViewById<TextView>(rootView, R.id.message) ?: missing(rootView, R.id.message)
        val progress = ViewBindings.findChildViewById<ProgressBar>(rootView, R.id.progress) ?: missing(rootView, R.id.progress)
        val typeBgIv = ViewBindings.findChildViewById<ImageView>(rootView, R.id.typeBgIv) ?: missing(rootView, R.id.typeBgIv)
        val typeIconIv = ViewBindings.findChildViewById<ShapeableImageView>(rootView, R.id.typeIconIv) ?: missing(rootView, R.id.typeIconIv)
        val views = ViewBindings.findChildViewById<Group>(rootView, R.id.views) ?: missing(rootView, R.id.views)

        // The layout root must be a ConstraintLayout, otherwise this cast throws.
        val binding = CellChatGroupBinding(
            rootView as ConstraintLayout,
            dateTv,
            image,
            locationTv,
            lockBgIv,
            lockIv,
            message,
            progress,
            typeBgIv,
            typeIconIv,
            views
        )

        return ChatViewHolder(binding)
    }

    /**
     * The Nothing return type lets this call sit on the right side of the elvis operators above.
     */
    private fun missing(view: View, id: Int): Nothing {
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
    }

    /**
     * A requestFilter value other than 0 or 1 matches no chat, which makes the list appear empty.
     */
    private fun matchesFilter(chat: ModelChat): Boolean {
        val isRequest = chat.type == "request"
        return (requestFilter == 0 && !isRequest) || (requestFilter == 1 && isRequest)
    }

    // Counts the chats matching requestFilter before this raw index.
    private fun filteredPosition(index: Int): Int = chats.subList(0, index).count(::matchesFilter)

    /**
     * Appends to the end of the raw list. An empty batch, or a batch whose last chat is already
     * held, is ignored as a whole.
     */
    fun addChats(chats: List<ModelChat>) {
        if (chats.isEmpty()) {
            return
        }

        if (this.chats.contains(chats.last())) {
            return
        }

        // New chats only go to the end, so the visible ones start at the old count. For example,
        // with 5 visible chats and a batch of 4 of which 3 match, the call is
        // notifyItemRangeInserted(5, 3).
        val currentSize = itemCount
        this.chats.addAll(chats)
        val addedCount = itemCount - currentSize
        if (addedCount > 0) {
            notifyItemRangeInserted(currentSize, addedCount)
        }
    }

    // Maps a position among the chats matching requestFilter to the chat.
    fun getChatAt(initialPosition: Int): ModelChat {
        // filteredIndex starts at -1 and rises on each matching chat until it equals the requested
        // position. For example, with requestFilter 1 and chats [A, R1, B, R2], position 1 returns
        // R2.
        var filteredIndex = -1
        val captured = chats.size
        val chats = chats

        for (chatIndex in chats.indices) {
            // Fails if the list size changes during the scan.
            if (chats.size != captured) {
                throw ConcurrentModificationException()
            }

            val chat = chats[chatIndex]

            if (matchesFilter(chat)) {
                filteredIndex++
            }

            if (filteredIndex == initialPosition) {
                return chat
            }
        }

        // Reached when the position is past the last matching chat; the message carries the last
        // filtered index reached and the position requested.
        throw RuntimeException("$filteredIndex, $initialPosition")
    }

    /** Marks the last message of the chat at this (filtered) position as seen, e.g. after it was read. */
    fun setAsMessageRead(position: Int) {
        // Positions at or beyond the filtered count are ignored instead of throwing in getChatAt.
        if (position >= itemCount) return
        // Changes the chat object in place; the notification makes the row rebind with the read
        // style.
        getChatAt(position).last_message?.seen = true
        notifyItemChanged(position)
    }

    /** Tells the server the match of the day was seen (PUT api3/matchoftheday/{userId}/see). */
    suspend fun setAsSeen(matchOfTheDay: ModelMatchOfTheDay) {
        // The local seen flag changes only when the server reports success.
        if (MyRetrofit.api.markMatchOfTheDaySeen(matchOfTheDay.user_id).success) {
            matchOfTheDay.seen = true
        }
    }

    /**
     * Does nothing for a chat that is not in the list. The filtered position must be taken before
     * removeAt, because it counts the chats before the raw index.
     */
    fun removeChat(chat: ModelChat) {
        val position = chats.indexOf(chat)
        if (position == -1) return
        val visible = matchesFilter(chats[position])
        val filtered = filteredPosition(position)
        chats.removeAt(position)
        // Chats hidden by the filter are removed from the list without any notification.
        if (visible) {
            notifyItemRangeRemoved(filtered, 1)
        }
    }

    /**
     * Collects the placeholder chats first, then removes them one by one through removeChat from
     * last to first, so each visible one gets its own removal notification.
     */
    fun removeProgressIndicators() {
        val progressIndicators = ArrayList<ModelChat>().apply {
            for (chat in chats) {
                if (chat.isProgressIndicator()) {
                    add(chat)
                }
            }
        }

        val captured = progressIndicators.size
        var i = progressIndicators.lastIndex

        while (i >= 0) {
            if (progressIndicators.size == captured) {
                removeChat(progressIndicators[i])
                i--
            } else {
                throw ConcurrentModificationException()
            }
        }
    }

    /**
     * Inner so the click handler can reach the adapter's onItemClickListener.
     */
    inner class ChatViewHolder(val binding: CellChatGroupBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener(DebouncedClickListener2 {
                // adapterPosition is -1 while the row is being removed or laid out; such a tap is
                // logged as an exception instead of being forwarded.
                val position = adapterPosition

                if (position != -1) {
                    onItemClickListener?.invoke(position)
                } else {
                    val runtimeException = RuntimeException()
                    AppLog.logTree.logThrowable(null, runtimeException)
                }
            })

            // The long-click handler receives both this holder and the adapter.
            binding.root.setOnLongClickListener(
                ChatItemLongClickListener(this, this@ChatListAdapter)
            )
        }
    }
}
