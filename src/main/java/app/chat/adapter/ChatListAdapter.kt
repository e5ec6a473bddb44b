/*
 * Backs a chat list with an ArrayAdapter whose stored list holds every chat, while the count and
 * positions seen by the list view cover only the chats that match the current tab. Tab 1 shows
 * chats of type "request", and tab 0 shows all other chats. getCount and getItem apply the same
 * filter, so they must change together. addAll, upsertChat and removeDraftChats edit the full
 * stored list, and getLastChat and countRequests also read it regardless of tab. getView fills a
 * recycled row binding from the filtered item.
 */
package app.chat.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import coil.Coil
import coil.request.ImageRequest

import com.google.android.material.color.MaterialColors

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.models.chat.ModelChatMessage

import app.binding.CellChatGroupBinding
import app.extensions.setBoldFont
import app.extensions.setRegularFont
import app.util.ApiUrls
import app.util.TimeFormatter

import java.time.Instant

internal class ChatListAdapter(context: FragmentActivity, resource: Int) : ArrayAdapter<ModelChat>(context, resource) {
    /**
     * Selects the filter used by getCount and getItem. Any value other than 0 or 1 matches no
     * chat, so the list shows empty. Callers must notify the adapter after changing it.
     */
    var tab = 0
    val inflater: LayoutInflater = context.layoutInflater
    /**
     * Resolved once at construction. The fallback -1 is returned when the attribute cannot be
     * resolved, and it is treated as a failure by throwing.
     */
    private val accentColor = MaterialColors.getColor(context, com.yalantis.ucrop.R.attr.colorPrimary, -1).also {
        if (it == -1) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }
    }
    private val textColor = ContextCompat.getColor(context, R.color.black_a800)
    private val secondaryTextColor = ContextCompat.getColor(context, R.color.black_38_percent)

    /**
     * Maps a filtered position to a stored chat by counting matches until the count reaches
     * position + 1. Example: with stored [A dm, B request, C dm] and tab 0, position 1 skips B and
     * returns C.
     */
    override fun getItem(position: Int): ModelChat {
        var c = 0
        for (i in 0 until super.getCount()) {
            val chat = super.getItem(i)!!
            if (chat.type == "request" && tab == 1 || chat.type != "request" && tab == 0) {
                c++
            }
            if (c == position + 1) {
                return chat
            }
        }
        // Reached when position is at or past the filtered count. The message holds the last
        // filtered index found and the requested position.
        throw RuntimeException("${c - 1}, $position")
    }

    /**
     * Drops the whole batch if its last chat id already appears in the stored list, so adding the
     * same batch twice adds nothing.
     */
    override fun addAll(collection: Collection<ModelChat>) {
        for (i in super.getCount() - 1 downTo 0) {
            if (super.getItem(i)!!.chat == collection.last().chat) {
                return
            }
        }
        super.addAll(collection)
    }

    /**
     * Reads the unfiltered stored list. If the final entry has latest_action 0, it is skipped in
     * favour of the entry before it, which must then exist.
     */
    fun getLastChat(): ModelChat {
        val lastChat = super.getItem(super.getCount() - 1)
        return if (lastChat!!.latest_action == 0L) {
            super.getItem(super.getCount() - 2)!!
        } else {
            lastChat
        }
    }

    fun countRequests(): Int {
        var c = 0
        for (i in 0 until super.getCount()) {
            if (super.getItem(i)!!.type == "request") {
                c++
            }
        }
        return c
    }

    fun removeDraftChats() {
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (i in super.getCount() - 1 downTo 0) {
            val chat = super.getItem(i)
            if (chat != null && chat.latest_action == 0L) {
                remove(chat)
            }
        }
    }

    /**
     * Add the known [modelChat] to the current list of chats. If [modelChat] is already in
     * the known cache of chats, it's removed from the adapter and, unless it is marked as
     * removed, re-added at the top (as index 0). If [modelChat] is not in the cache, then
     * simply add it at the top of the list, unless it is marked as removed.
     */
    fun upsertChat(modelChat: ModelChat) {
        var isKnownChat = false

        // Matches by chat id. The break stops after the first match because remove and insert have
        // just shifted the indices the loop relies on.
        for (i in 0 until super.getCount()) {
            val chat = super.getItem(i)!!
            if (chat.chat == modelChat.chat) {
                isKnownChat = true
                remove(chat)
                if (!modelChat.removed) {
                    insert(modelChat, 0)
                }
                break
            }
        }

        if (!isKnownChat && !modelChat.removed) {
            // Prepend the chat to the list of chats only when it has not been removed.
            insert(modelChat, 0)
        }
    }

    /**
     * Uses the same predicate as getItem. If the two disagree, getItem throws for positions the
     * list view believes exist.
     */
    override fun getCount(): Int {
        var c = 0
        for (i in 0 until super.getCount()) {
            val chat = super.getItem(i)!!
            if (chat.type == "request" && tab == 1 || chat.type != "request" && tab == 0) {
                c++
            }
        }
        return c
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Keeps the binding in the row's tag, so each row inflates the layout only once.
        val binding = if (convertView == null) {
            val binding = CellChatGroupBinding.bind(inflater.inflate(R.layout.cell_chat_group, parent, false))

            binding.root.tag = binding
            binding
        } else {
            convertView.getTag() as CellChatGroupBinding
        }

        val item = getItem(position)
        // A chat id of 0 marks a placeholder row that shows only the progress indicator. Both
        // branches set every visibility because recycled rows keep the state of their previous
        // item.
        if (item.chat == 0) {
            binding.locationTv.visibility = View.GONE
            binding.message.visibility = View.GONE
            binding.frameLayout.visibility = View.GONE
            binding.dateTv.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
        } else {
            binding.locationTv.visibility = View.VISIBLE
            binding.message.visibility = View.VISIBLE
            binding.frameLayout.visibility = View.VISIBLE
            binding.dateTv.visibility = View.VISIBLE
            binding.progress.visibility = View.GONE

            // Type "lantaria_sent" without a revealed identity loads the blurred picture; every
            // other case loads the normal picture.
            Coil.imageLoader(binding.image.context)
                    .enqueue(ImageRequest.Builder(binding.image.context).data(ApiUrls.resolveUrl(
                            if (item.type == "lantaria_sent" && !item.identity_revealed) {
                                item.user?.picture_blurred
                            } else {
                                item.user?.picture
                            }
                    )).target(binding.image).build())

            // Both lantaria types share the paper plane icon, and unknown types fall back to the
            // chat icon.
            Coil.imageLoader(binding.typeIconIv.context).enqueue(
                    ImageRequest.Builder(binding.typeIconIv.context)
                            .data(when (item.type) {
                                "dejavu" -> R.drawable.ic_notification
                                "lantaria_sent" -> R.drawable.ic_paperplane_24dp
                                "lantaria_received" -> R.drawable.ic_paperplane_24dp
                                else -> R.drawable.ic_dm_chat
                            }).target(binding.typeIconIv).build())

            val lockIv = binding.lockIv
            val lockBgIv = binding.lockBgIv

            // Example: in the blurred case, the name "Anna" formats the string resource with 'A'.
            // An empty or null name passes an empty string.
            val name = item.user!!.name ?: ""
            binding.locationTv.text = if (item.type == "lantaria_sent" && !item.identity_revealed) {
                // only the first letter of the name is shown
                context.resources.getString(
                        R.string.fragment_conversation_flirt_other_in_list,
                        if (name.isNotEmpty()) name.first() else name
                )
            } else {
                name
            }

            if (item.type == "lantaria_sent" && !item.identity_revealed) {
                // user sent a lantaria to someone, but hasn't revealed themselves
                // -> show blurred data and lock stuff
                lockIv.visibility = View.VISIBLE
                lockBgIv.visibility = View.VISIBLE
            } else {
                // -> show normal data and hide the lock stuff
                lockIv.visibility = View.GONE
                lockBgIv.visibility = View.GONE
            }
            val lastMessage: ModelChatMessage? = item.last_message
            // A null last_message counts as unseen and gets the bold, accent-coloured style.
            if (lastMessage?.seen == true) {
                binding.locationTv.setTextColor(textColor)
                binding.locationTv.setRegularFont()
                binding.message.setRegularFont()
                binding.message.setTextColor(secondaryTextColor)
                binding.typeBgIv.setBackgroundResource(R.drawable.circle_black_a500)
            } else {
                binding.locationTv.setTextColor(accentColor)
                binding.locationTv.setBoldFont()
                binding.message.setBoldFont()
                binding.message.setTextColor(textColor)
                binding.typeBgIv.setBackgroundResource(R.drawable.circle_default)
            }
            binding.message.text = item.last_message?.text
            // latest_action holds seconds and is scaled to milliseconds, so 60 becomes 60000.
            // Chats from today show a time, and older chats show a date.
            binding.dateTv.text = if (DateUtils.isToday(item.latest_action * 1000)) {
                TimeFormatter.shortTimeFormatter.format(Instant.ofEpochMilli(item.latest_action * 1000))
            } else {
                TimeFormatter.shortDateFormatter.format(Instant.ofEpochMilli(item.latest_action * 1000))
            }
        }

        return binding.root
    }
}
