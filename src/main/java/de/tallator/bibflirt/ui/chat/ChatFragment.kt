/*
 * Shows one conversation and gates sending in it. showChat turns a ModelGetChat, whose messages
 * are kept newest first, into oldest-first ConversationAdapter rows. It also refreshes the partner
 * fields, the direct-message limit state and the quick replies, and saves a message to Realm.
 * Pusher carries typing events and presence for the partner. The limit state decides whether a
 * touch on the input goes on to the field or opens a paywall, a billing-backed boost dialog or
 * MessageLimitDialog. setup must run before the view is created, and the draft text lives in
 * per-user preferences between onStop and onViewCreated.
 */
package de.tallator.bibflirt.ui.chat

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.core.content.edit
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.BranchTracker
import app.analytics2.Analytics
import app.billing.BillingHelper
import app.billing.IabResult
import app.billing.Inventory
import app.billing.PurchaseResult
import app.async.ExceptionHandlers
import app.chat.ChatListItems
import app.chat.adapter.InitIabCoroutine
import app.chat.ChatSendClickListener
import app.chat.ConversationAdapter
import app.chat.HiltFragmentBase
import app.chat.ChatPusherInitCoroutine
import app.chat.loadOlderMsgs
import app.chat.markChatAsSeen
import app.chat.registerPayment
import app.chat.sendChatMessage
import app.chat.unlockProfile
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.ChatMessageTimeComparator
import app.core.DebouncedClickListener2
import app.core.ImageUrls
import app.core.RateDialogLauncher
import app.core.RealmHolder
import app.core.SaveMessageTransaction
import app.core.TimeFormatter
import app.core.isActiveFragment as isAttached
import app.core.showKeyboard
import app.core.getViewLifecycleScope
import app.event.ChatCacheUpdatedEvent
import app.payment.PaywallSource
import app.payment.ConsumableType
import api.PusherState
import api.Subscription
import app.ui.hyper.SpacingDecoration
import delegates.WeakReferenceDelegate
import coil.load
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.evernote.android.state.State
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.pusher.client.Pusher
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionState
import dagger.hilt.android.AndroidEntryPoint
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentChatBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.models.chat.ModelChatMessage
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.dpToPx
import de.tallator.bibflirt.utils.viewBinding
import io.realm.Realm
import io.realm.RealmObject
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import shared.removeOneChat
import ui.messagelimit.MessageLimitDialog

/**
 * The hosting activity must implement OnUserProfileRevealedListener, and is cast to ChatActivity
 * in several places. The fragment is also the listener for quick replies, inventory queries and
 * purchases.
 */
@AndroidEntryPoint
class ChatFragment : HiltFragmentBase(), QuickRepliesAdapter.QuickReplyListener,
    BillingHelper.InventoryListener, BillingHelper.PurchaseListener {
    /**
     * Time of the last touch sendMessage accepted, used for its 500ms debounce.
     */
    private var lastClickTime: Long = 0
    /**
     * Kept so onStop can remove the watcher onStart added; without it, each restart would stack
     * another watcher.
     */
    private var textWatcher: TextWatcher? = null

    @Inject
    lateinit var config: ModelConfig

    @Inject
    lateinit var profile: ModelProfile

    /**
     * Set by setup; keys the saved draft as "cm_<chatId>" and filters incoming typing events.
     */
    @State
    var chatId = 0

    @State
    var firstName: String? = null

    /**
     * Written by sendTypingEvent with the last typing flag it handled, and reset to false when the
     * view is created.
     */
    @State
    var hasAlreadySentEvent = false

    @State
    var hasSeen = false

    /**
     * The first HAS_REACHED_LIMIT touch starts the billing query behind the boost dialog; later
     * touches show MessageLimitDialog instead.
     */
    @State
    var hasSeenBoostDialog = false

    @State
    var isCurrentUser = false

    /**
     * Time of the last typing event actually triggered; beforeTextChanged uses it to send at most
     * one per second.
     */
    @State
    var lastSendEvent: Long = 0

    /**
     * Set to "client-typing" in onViewCreated; Pusher client events must carry the client- prefix.
     */
    @State
    var myEventName: String? = null

    @State
    var otherUserId = 0

    /**
     * Always built as "presence-<otherUserId>", and rebuilt when showChat takes the partner id
     * from the chat.
     */
    @State
    var presenceChannelName: String? = null

    /**
     * Holds the name of an ICanMessage value and is compared as a string: CAN_SEND_DM,
     * CHECKING_LIMIT, HAS_REACHED_LIMIT or CAN_BE_BOOSTED_FOR_DM.
     */
    @State
    var directMsgLimitState: String = "CAN_SEND_DM"

    /**
     * Message count at the last older-page request; -1 lets the first request through, and an
     * equal count blocks a repeat for the same page.
     */
    @State
    var idOfLastRequest = -1

    var chatAdapter: ConversationAdapter? = null
    private var quickReplyAdapter: QuickRepliesAdapter? = null
    var boostDialog: GeneralDialogFragment? = null
    var pusherClient: Pusher? = null
    var chat: ModelGetChat? = null
    var listener: OnUserProfileRevealedListener? = null
    var app: ApplicationMain? = null
    /**
     * Realm-managed chat set through setRealmChat; addSentMessage throws FatalException if it is
     * not managed.
     */
    private var realmChat: ModelGetChat? = null
    lateinit var realm: Realm
    private var displayName: String? = null
    var purchase: Purchase? = null
    /**
     * Set to the same adapter instance as chatAdapter in onViewCreated.
     */
    var pendingAdapter: ConversationAdapter? = null
    private var skuDetails: SkuDetails? = null

    /**
     * onQueryFinished reads entry 0 as the boost SKU, so the list must hold at least one entry
     * before a query finishes.
     */
    internal val skuList: MutableList<String> by lazy { ArrayList<String>() }
    /**
     * This map and the two bundles below are reused scratch containers: filled per analytics event
     * and cleared after logging.
     */
    private val paymentParamsMap: ArrayMap<String, String> by lazy { ArrayMap<String, String>() }
    private val analyticsMap: ArrayMap<String, String> by lazy { ArrayMap<String, String>() }
    private val paymentBundleLocal = Bundle()
    private val analyticsBundle = Bundle()
    /**
     * Read once when the fragment is constructed; holds drafts and the payment_screen_opens
     * counter.
     */
    private val prefs: SharedPreferences = Subscription.forUser
    val binding: FragmentChatBinding by viewBinding(FragmentChatBinding::bind)
    /**
     * The cast needs the RecyclerView to already carry a LinearLayoutManager, and lazy keeps the
     * manager of the view present at first access.
     */
    val layoutManager: LinearLayoutManager by lazy {
        binding.recyclerView.layoutManager as LinearLayoutManager
    }

    /**
     * Activity result launchers must be registered while the fragment is being constructed, hence
     * field initializers.
     */
    private val messageBoostLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                Toast.makeText(context, R.string.msg_boosted, Toast.LENGTH_SHORT).show()
            }
        }

    val chatBoostLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                Toast.makeText(context, R.string.chat_boosted, Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Requests an older page when row 0 is visible. Example: with 20 messages, the first arrival
     * at the top sets idOfLastRequest to 20 and loads; later scroll events at 20 return early;
     * after the page raises the count to 40, the top triggers again. hasPending stops requests
     * once the whole history is loaded.
     */
    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.childCount <= 0) {
                    return
                }
                if (layoutManager.findFirstVisibleItemPosition() != 0) {
                    return
                }
                if (chatAdapter!!.hasPending) {
                    return
                }
                if (idOfLastRequest == chatAdapter!!.messageCount()) {
                    return
                }
                // The count is recorded before the null-chat check, so a top arrival without a
                // chat still blocks a retry at that count.
                idOfLastRequest = chatAdapter!!.messageCount()
                if (null == chat) {
                    return
                }
                // Runs on the view lifecycle scope, so it is cancelled with the view; errors go to
                // ExceptionHandlers.ignoringHandler.
                getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
                    loadOlderMsgs(this@ChatFragment)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as cast throws ClassCastException if the activity does not implement the listener.
        listener = activity as OnUserProfileRevealedListener
    }

    override fun onDestroyView() {
        // Leaves the partner's presence channel before the view is gone; chatAdapter must exist,
        // which onViewCreated ensures.
        pusherClient?.unsubscribe(presenceChannelName)

        // itemCount counts every row, date rows included, so a few messages can pass 4.
        if (chatAdapter!!.itemCount > 4) {
            RateDialogLauncher.maybeShowRateDialog(2)
        }

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Remove typing event
        sendTypingEvent(false)

        // Runs on AppScope.scope rather than the view scope, so leaving the screen does not cancel
        // it.
        val id = chatId.toString()
        AppScope.scope.launch {
            removeOneChat(id)
        }
    }

    override fun onStart() {
        super.onStart()

        // Refetch only when a Pusher client already exists; on a start before one is set up, no
        // refetch happens here.
        val activity = activity as ChatActivity?

        if (pusherClient != null && activity != null) {
            getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
                activity.fetchChat()
            }
        }
        pusherClient?.connect()

        // Enables the send button only for non-blank text, and announces stop-typing when the
        // field becomes blank.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    if (editable.toString().isBlank()) {
                        binding.sendBtn.isEnabled = false
                        sendTypingEvent(false)
                    } else {
                        binding.sendBtn.isEnabled = true
                    }
                }
            }

            // after != 0 means the change inserts text; pure deletions send nothing. Example:
            // lastSendEvent 10_000, an insert at 10_600 is skipped, one at 11_001 sends.
            // lastSendEvent moves only when an event is actually triggered, so while disconnected
            // every insert retries.
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                val currentTimeMillis = System.currentTimeMillis()
                // Send a typing event at most once per second
                if (after != 0 && (lastSendEvent == 0L || currentTimeMillis > lastSendEvent + 1000)) {
                    sendTypingEvent(true)
                }
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.editText.addTextChangedListener(watcher)
        textWatcher = watcher
    }

    override fun onStop() {
        // Whitespace-only drafts become null, and putString with null removes the key, so an empty
        // field clears the saved draft.
        val trimmed = binding.editText.text?.trim()?.toString()
        val cachedMessage = if (trimmed.isNullOrEmpty()) null else trimmed
        prefs.edit {
            putString("cm_$chatId", cachedMessage)
        }

        binding.editText.removeTextChangedListener(textWatcher)

        super.onStop()

        // Disconnects after super.onStop; onStart and showChat connect again.
        pusherClient?.disconnect()
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Returning true from onSendTouch consumes the touch, so a limited user gets no focus or
        // keyboard in the field.
        binding.editText.setOnTouchListener { _, motionEvent -> onSendTouch(motionEvent) }
        binding.sendBtn.setOnClickListener(DebouncedClickListener2(ChatSendClickListener(this)))

        realm = RealmHolder.realm
        app = AppContextHolder.get() as ApplicationMain
        // Uses the otherUserId from setup; it is 0 if setup was not called, and
        // subscribeToPresenceChannel skips 0.
        presenceChannelName = "presence-$otherUserId"
        myEventName = "client-typing"
        // The callback receives the tapped unlock view, disables it and swaps its icon for a
        // spinner while unlockProfile runs on the view scope.
        chatAdapter = ConversationAdapter(activity!!, isCurrentUser) {
            it.findViewById<View>(R.id.unlockingPb).isVisible = true
            it.findViewById<View>(R.id.unlockProfileIv).isVisible = false
            it.isEnabled = false
            getViewLifecycleScope().launch {
                unlockProfile(this@ChatFragment)
            }
        }
        pendingAdapter = chatAdapter
        hasAlreadySentEvent = false
        // Restores the draft saved in onStop; the send button starts enabled only when one exists.
        val cachedMessage = prefs.getString("cm_$chatId", null)
        binding.editText.setText(cachedMessage, TextView.BufferType.EDITABLE)
        binding.sendBtn.isEnabled = !cachedMessage.isNullOrEmpty()
        binding.loadingTv.alpha = 0.0f
        // Rows are oldest first (older pages go in at 0, new messages at the end), so the list is
        // stacked from the end to open at the newest message.
        layoutManager.stackFromEnd = true
        binding.recyclerView.adapter = chatAdapter
        binding.recyclerView.addOnScrollListener(scrollListener)

        binding.recyclerView.isInvisible = true
        binding.progressIndicator.show()
        // A chat kept from an earlier view is redrawn right away, as cached (no Realm save) and
        // without animation, so all derived fields are recomputed.
        if (null != chat && chat!!.messages.isNotEmpty()) {
            showChat(chat!!, true, false)
        } else {
            binding.recyclerView.isInvisible = true
            binding.progressIndicator.show()
        }
    }

    /**
     * Decides on ACTION_DOWN. CAN_SEND_DM returns false and the field takes the touch.
     * CHECKING_LIMIT does the same for subscribers or users with old subscription benefits, and
     * otherwise goes to sendMessage, as HAS_REACHED_LIMIT and CAN_BE_BOOSTED_FOR_DM do. After
     * sendMessage the touch is consumed unless the state became CAN_SEND_DM. If sendMessage
     * returns early, for example within the debounce, the old state stands and the touch is
     * consumed.
     */
    fun onSendTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideQuickReplies()
            if (directMsgLimitState != "HAS_REACHED_LIMIT" && directMsgLimitState != "CAN_BE_BOOSTED_FOR_DM") {
                if (directMsgLimitState != "CHECKING_LIMIT") {
                    return false
                }
                if ((Subscription.isSubscribed() || profile.hasOldSubscriptionBenefitsAvailable == true)) {
                    return false
                }
            }
            sendMessage()
            // sendMessage found the limit gone (the partner has answered): the touch goes on to the field.
            return directMsgLimitState != "CAN_SEND_DM"
        }
        return false
    }

    private fun hideQuickReplies() {
        binding.quickReplyUserInfoLayout.isVisible = false
        binding.quickReplyLayout.isVisible = false
    }

    /**
     * Sends no text. It recomputes the limit state from the current chat and opens the paywall,
     * the boost flow or MessageLimitDialog, and needs chat set by showChat.
     */
    fun sendMessage() {
        if (!isAttached) return

        // No new dialog is opened while the boost dialog is showing.
        if (boostDialog.isAttached) return

        // Ignore touches that follow each other within 500ms
        if (System.currentTimeMillis() - lastClickTime < 500L) return
        lastClickTime = System.currentTimeMillis()

        directMsgLimitState = calculateBoostDelay(chat).name
        // The partner has answered since the state was last computed: no limit left to show.
        if (directMsgLimitState == "CAN_SEND_DM") return

        // In an unrevealed lantaria_sent chat the partner's first name is cut to its first
        // character plus a period. This form is what the boost dialog text shows.
        displayName = if ("lantaria_sent" == chat!!.type) {
            if (!chat!!.identity_revealed) {
                firstName!!.first() + "."
            } else {
                firstName
            }
        } else {
            firstName
        }

        // Every state except HAS_REACHED_LIMIT opens the paywall. The limit first offers the boost
        // of this message (onQueryFinished shows it once billing knows the package), then shows
        // MessageLimitDialog.
        if (directMsgLimitState != "HAS_REACHED_LIMIT") {
            // Only CHECKING_LIMIT and CAN_BE_BOOSTED_FOR_DM get here, since CAN_SEND_DM returned
            // above.
            openPaywall()
        } else if (!hasSeenBoostDialog) {
            // The flag is set before the query starts, so a second touch while billing is still
            // working shows MessageLimitDialog instead of a second boost dialog.
            hasSeenBoostDialog = true
            getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) { InitIabCoroutine(this@ChatFragment).run() }
        } else {
            MessageLimitDialog().show(childFragmentManager, "TwoMessageLimitDialog")
        }
    }

    /**
     * paywall_source is the same in both cases. Non-subscribers get boost_reason MESSAGES, and
     * subscribers get the ADDITIONAL_MESSAGES consumable with the partner's picture and gender.
     */
    fun openPaywall() {
        val intent = Intent(activity, IabActivity::class.java).apply {
            putExtra("paywall_source", "out_of_daily_messages")
            if (!Subscription.isSubscribed()) {
                putExtra("boost_reason", PaywallSource.MESSAGES)
            } else {
                putExtra("consumable_type", ConsumableType.ADDITIONAL_MESSAGES)
                putExtra("user_image_url", chat?.user?.picture)
                putExtra("other_user_gender", chat?.user?.gender)
            }
        }
        startActivity(intent)
    }

    /**
     * An unsubscribed male user in a chat of one or two messages, none of them his, gets
     * CAN_BE_BOOSTED_FOR_DM before any type rule. For direct_sent, any partner message gives
     * CAN_SEND_DM; otherwise fewer than two own messages give CHECKING_LIMIT and two or more give
     * HAS_REACHED_LIMIT. Example: one own message gives CHECKING_LIMIT, three own ones
     * HAS_REACHED_LIMIT, and [own, partner] CAN_SEND_DM.
     */
    private fun calculateBoostDelay(chat: ModelGetChat?): ICanMessage {
        val id = profile.id
        // A male user without subscription who has not written one of the first messages yet
        val initialState = if (chat != null && chat.messages.size <= 2 && !Subscription.isSubscribed() &&
            profile.gender == "male"
        ) {
            // Size 0 falls through to the type rules, as does a one- or two-message chat
            // containing an own message.
            when (chat.messages.size) {
                2 -> if (chat.messages[0]?.author == id || chat.messages[1]?.author == id) {
                    null
                } else {
                    ICanMessage.CAN_BE_BOOSTED_FOR_DM
                }

                1 -> if (chat.messages[0]?.author == id) null else ICanMessage.CAN_BE_BOOSTED_FOR_DM
                else -> null
            }
        } else {
            null
        }
        if (initialState != null) {
            return initialState
        }

        if ("direct_sent" == chat!!.type) {
            var ownMessages = 0
            // The loop returns at the first partner message wherever it sits, so only own messages
            // before it are counted.
            for (message in chat.messages) {
                if (message.author == id) {
                    Timber.i("boost_delay: my msg %s", message.text)
                    ownMessages++
                    continue
                }
                Timber.i("boost_delay: 1 CAN_SEND_DM other msg OK %s", message.text)
                return ICanMessage.CAN_SEND_DM
            }
            if (ownMessages < 2) {
                Timber.i("boost_delay: 2 CAN_SEND_DM")
                return ICanMessage.CHECKING_LIMIT
            }
            Timber.i("boost_delay: 4 HAS_REACHED_LIMIT, ownMessages:$ownMessages")
        } else {
            // An unrevealed flirt reply reaches the limit after two own messages without an answer
            val hasReachedLimit = run {
                // Only unrevealed lantaria_sent chats can reach the limit in this branch. Every
                // other type returns CAN_SEND_DM.
                if ("lantaria_sent" == chat.type && !chat.identity_revealed) {
                    val ownId = profile.id
                    var ownMessages = 0
                    // Example: [own, own] with no partner message gives true, so
                    // HAS_REACHED_LIMIT; [own, partner] gives false, and a single own message
                    // falls through to false.
                    for (message in chat.messages) {
                        if (message.author == ownId) {
                            ownMessages++
                            continue
                        }
                        return@run false
                    }
                    if (ownMessages >= 2) {
                        return@run true
                    }
                }
                false
            }
            if (!hasReachedLimit) {
                Timber.i("boost_delay: 6 CAN_SEND_DM")
                return ICanMessage.CAN_SEND_DM
            }
            Timber.i("boost_delay: 5 HAS_REACHED_LIMIT")
        }
        return ICanMessage.HAS_REACHED_LIMIT
    }

    /**
     * Must run before onViewCreated, which builds the channel name and draft key from these
     * values; hasSeen false makes showChat mark the chat as seen.
     */
    fun setup(chatId: Int, otherUserId: Int, isCurrentUser: Boolean, hasSeen: Boolean) {
        this.chatId = chatId
        this.isCurrentUser = isCurrentUser
        this.hasSeen = hasSeen
        this.otherUserId = otherUserId
    }

    /**
     * Needs pusherClient set. An id of 0 is skipped, since PresenceListener throws for it, and an
     * existing subscribed channel is left alone so repeated calls don't subscribe twice.
     */
    fun subscribeToPresenceChannel(activity: ChatActivity) {
        if (otherUserId != 0) {
            val channel = pusherClient!!.getPresenceChannel(presenceChannelName)
            if (channel == null || !channel.isSubscribed) {
                val presenceListener = PresenceListener(activity, otherUserId, presenceChannelName, myEventName)
                pusherClient!!.subscribePresence(presenceChannelName, presenceListener, myEventName)
            }
        }
    }

    fun addSentMessage(message: ModelChatMessage) {
        chat?.let {
            // Index 0 keeps the newest-first order showChat expects, and the limit state is
            // recomputed with the new own message counted.
            it.messages.add(0, message)
            directMsgLimitState = calculateBoostDelay(chat).name
        }
        val realm = realm
        // realmChat must be set and managed, else FatalException; the message is added to it only
        // if Realm holds a chat with this id.
        val realmChat = realmChat!!
        if (!RealmObject.isManaged(realmChat)) {
            throw FatalException()
        }
        if (realm.where(ModelGetChat::class.java).equalTo("id", chatId).findFirst() != null) {
            realm.executeTransaction { realmChat.messages.add(0, message) }
        }
        // The message must still be unmanaged when it is handed to SaveMessageTransaction.
        if (RealmObject.isManaged(message)) {
            throw FatalException()
        }
        realm.executeTransaction(SaveMessageTransaction(message, chatId))
        // Tells listeners that the cached chat changed; the visible rows are not touched here.
        EventBus.getDefault().post(ChatCacheUpdatedEvent())
    }

    /**
     * animate false does a full refresh: partner id, channel name, limit state, first name, role
     * (lantaria_received), hasPending and quick replies. animate true only rebuilds rows.
     * fromCache false also saves a message to Realm. The Pusher setup and the Realm save run only
     * if a view and an adapter exist.
     */
    fun showChat(n: ModelGetChat, fromCache: Boolean, animate: Boolean) {

        chat = n

        binding.recyclerView.isVisible = true
        binding.progressIndicator.hide()

        if (!animate) {
            otherUserId = n.user!!.id
            presenceChannelName = "presence-$otherUserId"
            directMsgLimitState = calculateBoostDelay(n).name
            firstName = n.user!!.name
            isCurrentUser = "lantaria_received" == n.type
        }

        val id = chatId.toString()
        AppScope.scope.launch {
            removeOneChat(id)
        }

        if (!hasSeen) {
            val seenChatId = chatId
            // hasSeen is not set here, so each showChat with hasSeen false marks the chat again.
            getViewLifecycleScope().launch(ExceptionHandlers.reportingHandler) {
                markChatAsSeen(this@ChatFragment, seenChatId)
            }
        }

        val view = view
        val adapter = chatAdapter

        if (adapter == null || view == null) {
            return
        }

        adapter.chat = n
        adapter.canReveal = isCurrentUser
        if (!animate) {
            // has_more false means the whole history is loaded; this stops the scroll listener's
            // requests and allows the flirt row below.
            adapter.hasPending = !n.has_more
        }
        adapter.isRevealing = n.type == "dejavu"
        if (n.flirt_text != null) {
            adapter.pendingText = n.flirt_text
        }
        adapter.items.clear()
        // An empty dejavu chat shows a winked row with the partner's picture, name and sex; in
        // dejavu chats messages with id 0 or below get no row.
        if (adapter.isRevealing && n.messages.size < 1) {
            Timber.d("chat items: size: %s", n.messages.size)
            adapter.items.append(ChatListItems.WinkedItem(n.user!!.picture, n.user!!.name, n.user!!.sex))
        }

        // Wenn man ein umgekehrtes layout will, muss die liste invertiert sein:
        val messages = n.messages
        val count = messages.size
        // Example: messages [m3, m2, m1] become rows m1, m2, m3, each behind its date item; a size
        // change mid-loop throws ConcurrentModificationException.
        for (i in messages.lastIndex downTo 0) {
            if (messages.size != count) {
                throw ConcurrentModificationException()
            }

            val m = messages[i]!!
            val messageId = m.id
            val text = m.text
            val createdAt = m.instant
            if (adapter.isRevealing) {
                if (messageId > 0) {
                    addMessageItems(adapter, m, messageId, text, createdAt)
                }
            } else {
                addMessageItems(adapter, m, messageId, text, createdAt)
            }
        }

        // Show the flirt text the chat was started with
        if (n.flirt_text != null && adapter.hasPending) {
            val userId = n.user!!.id
            val flirtText = n.flirt_text
            if (n.type == "lantaria_received") {
                adapter.items.add(0, ChatListItems.FlirtReceivedItem(userId, flirtText))
            } else {
                adapter.items.add(0, ChatListItems.FlirtSentItem(userId, flirtText))
            }
        }
        // The whole list was cleared and rebuilt, so a full refresh is needed.
        adapter.notifyDataSetChanged()

        val pusher = pusherClient
        if (pusher != null) {
            // An existing client is reconnected; otherwise ChatPusherInitCoroutine runs on
            // AppScope.scope.
            pusher.connect()
        } else {
            AppScope.scope.launch {
                ChatPusherInitCoroutine(this@ChatFragment)()
            }
        }

        // What quick replies should we show?
        if (!animate) {
            val m = chatAdapter!!.chat

            // Only female users who have not replied and can still reply get quick replies:
            // direct_received uses config.quickreplies with the user info row, dejavu uses
            // quickreplies_match without it.
            if (profile.sex == Sex.female &&
                "direct_received" == m!!.type &&
                m.can_reply &&
                !m.hasReplied()
            ) {
                showQuickReplies(config.quickreplies, true)
            } else if (profile.sex == Sex.female &&
                "dejavu" == m!!.type &&
                m.can_reply &&
                !m.hasReplied()
            ) {
                showQuickReplies(config.quickreplies_match, false)
            } else {
                hideQuickReplies()
            }
        }

        // Nachrichten ggf. in realm speichern
        if (!fromCache) {
            val chatMessages = n.messages
            if (chatMessages.isNotEmpty()) {
                // The sort changes n.messages in place, and only the first element after sorting
                // is saved.
                chatMessages.sortWith(ChatMessageTimeComparator)
                val message = chatMessages[0]
                if (message != null) {
                    if (RealmObject.isManaged(message)) {
                        throw FatalException()
                    }
                    realm.executeTransaction(SaveMessageTransaction(message, chatId))
                }
            }
        }

        // The input row is hidden whenever the chat does not allow replies.
        binding.inputFieldLl.isVisible = n.can_reply
    }

    /**
     * Each message gets a date item first, then one row: notification, own when the author equals
     * adapter.ownId, otherwise partner.
     */
    private fun addMessageItems(
        adapter: ConversationAdapter,
        m: ModelChatMessage,
        id: Int,
        text: String?,
        createdAt: Instant,
    ) {
        val dateStrings = TimeFormatter.formatDateAndTime(createdAt)
        adapter.addDateItem(ChatListItems.ChatItem(createdAt, dateStrings), false)

        if (m.is_notification) {
            adapter.items.append(ChatListItems.NotificationItem(id, text))
        } else if (m.author == adapter.ownId) {
            adapter.items.append(ChatListItems.OwnMessageItem(createdAt, id, text))
        } else {
            adapter.items.append(ChatListItems.PartnerMessageItem(createdAt, id, text))
        }
    }

    private fun showQuickReplies(quickReplies: Map<String, String>, showUserInfo: Boolean) {
        // Set up once; the spacing decoration sits inside this check because adding it on every
        // call would stack the spacing.
        if (quickReplyAdapter == null) {
            val manager = FlexboxLayoutManager(context!!)
            manager.justifyContent = JustifyContent.CENTER
            binding.quickReplyRecycler.layoutManager = manager
            quickReplyAdapter = QuickRepliesAdapter(this)
            binding.quickReplyRecycler.adapter = quickReplyAdapter
            binding.quickReplyRecycler.addItemDecoration(
                SpacingDecoration(4.dpToPx().toInt())
            )
        }

        val user = chatAdapter!!.chat!!.user!!
        binding.quickReplyIv.load(ImageUrls.build(user.picture)) {
            placeholder(R.drawable.profilepic)
        }
        quickReplyAdapter!!.replies = quickReplies
        quickReplyAdapter!!.notifyDataSetChanged()
        binding.quickReplyLayout.visibility = View.VISIBLE
        if (showUserInfo) {
            // Example: age 25 gives the misc_comma_int text with name and 25; an age of 0 or 90
            // shows the name alone.
            val display = if (user.age in 18..80) {
                context!!.resources.getString(R.string.misc_comma_int, user.name, user.age)
            } else {
                user.name
            }
            binding.quickReplyUserInfo.text = display
            // The chat's explanation is used if not empty, otherwise the default direct-message
            // text.
            binding.quickReplyUserInfo2.text =
                if (!chat!!.explanation.isNullOrEmpty()) chat!!.explanation else context!!.resources.getText(
                    R.string.fragment_conversation_direct_message
                )
            binding.quickReplyUserInfoLayout.setOnClickListener(DebouncedClickListener2 {
                (activity!! as ChatActivity).openProfile(user.id)
            })
            binding.quickReplyUserInfoLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Tracks the partner on a presence channel and forwards typing events. The activity is held
     * through WeakReferenceDelegate, and callbacks return early when it is gone or finishing. User
     * ids arrive as strings, so otherUserId is compared via toString.
     */
    class PresenceListener(
        activity: ChatActivity?,
        private val otherUserId: Int,
        private val channelName: String?,
        private val eventName: String?
    ) : PresenceChannelEventListener {
        private var weakActivity: ChatActivity? by WeakReferenceDelegate()

        fun getChatActivity(): ChatActivity? {
            return weakActivity
        }

        init {
            weakActivity = activity
            if (otherUserId == 0) {
                throw FatalException("otheruserid is 0, serioseply?")
            }
        }

        override fun onAuthenticationFailure(message: String, e: Exception) {
            Timber.e(e, message)
        }

        override fun onSubscriptionSucceeded(channelName: String) {
            val activity = getChatActivity()
            if (null == activity || activity.isFinishing) {
                return
            }
            Timber.d("pusher: subscribed to presence channel %s ChatFragment", this.channelName)
        }

        override fun onUsersInformationReceived(channelName: String, users: Set<User>) {
            val activity = getChatActivity()
            if (null == activity || activity.isFinishing) {
                return
            }
            users.forEach {
                Timber.d("pusher, has a user: %s", it.id)
                if (it.id == otherUserId.toString()) {
                    Timber.d("pusher: set user status")
                    activity.userStatus = "online"
                }
            }
        }

        override fun userSubscribed(channelName: String, user: User) {
            Timber.d("pusher: has a new subscribed user %s", user.id)
            val activity = getChatActivity()
            if (null == activity || activity.isFinishing) {
                return
            }

            // when a new user joins the room and it's the user we're
            // chatting with, let's set the status to online
            if (user.id != null && user.id == otherUserId.toString()) {
                Timber.d("pusher: set user status")
                activity.userStatus = "online"
            }
        }

        override fun userUnsubscribed(channelName: String, user: User?) {
            val activity = getChatActivity()
            if (null == activity || activity.isFinishing || user == null) {
                return
            }

            if (user.id != null && user.id == otherUserId.toString()) {
                activity.userStatus = "offline"
            }
        }

        /**
         * Only the channel's typing event name is acted on; the channel name is not checked, and
         * the fragment must still be attached.
         */
        override fun onEvent(event: PusherEvent) {
            val channelName = event.channelName
            val eventName = event.eventName
            val data = event.data
            Timber.d("debug_pusher event chat %s %s %s", channelName, eventName, data)

            // Only react to events, when the fragment is still attached
            val activity = getChatActivity()
            if (activity?.chatFragment.isAttached && eventName == this.eventName) {
                activity!!.chatFragment!!.handleTypingEvent(data)
            }
        }

        fun onSubscriptionCancelled() {}
    }

    /**
     * Expects {"chatid": n, "is_typing": b}, where is_typing may be a boolean or 0/1. Example:
     * {"chatid":12,"is_typing":1} sets "typing" when chatId is 12; other chat ids are ignored. Any
     * parse error is logged and dropped.
     */
    private fun handleTypingEvent(data: String) {
        try {
            val json = JSONObject(data)
            val otherChatId = json.getInt("chatid")
            val isTyping: Boolean = try {
                json.getBoolean("is_typing")
            } catch (e: JSONException) {
                json.getInt("is_typing") == 1
            }

            // Only set the status, when the chat id is our current one
            val chatActivity = activity as ChatActivity?
            if (chatActivity != null && otherChatId == chatId) {
                if (isTyping) {
                    chatActivity.userStatus = "typing"
                } else {
                    chatActivity.userStatus = "online"
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Null or unmanaged chats are only logged and still stored; addSentMessage is where an
     * unmanaged one fails.
     */
    fun setRealmChat(modelRealmGetChat: ModelGetChat?) {
        if (modelRealmGetChat == null) {
            Timber.w("modelRealmGetChat is null")
        } else if (!RealmObject.isManaged(modelRealmGetChat)) {
            Timber.w("modelRealmGetChat is not managed")
        }
        realmChat = modelRealmGetChat
    }

    /**
     * The chat id is captured before the launch. The reply appears at once as an own row stamped
     * now, then the list scrolls to the last row.
     */
    override fun onQuickReplySelected(reply: String, quickReplyId: String) {
        val post = ModelDirectMsgPost(reply)
        val currentChatId = chatId
        getViewLifecycleScope().launch {
            sendChatMessage(currentChatId, post, quickReplyId, this@ChatFragment)
        }

        // Hide quick reply layout
        hideQuickReplies()

        // Show message in chat conversation directly
        chatAdapter!!.addMessage(reply, Instant.now(), Subscription.getUserId())
        binding.recyclerView.smoothScrollToPosition(chatAdapter!!.itemCount - 1)
    }

    /**
     * Failed results or a null purchase stop here. skuDetails must have been set by
     * onQueryFinished; its type goes to registerPayment, and its price data goes to the analytics
     * event.
     */
    override fun onPurchaseFinished(result: IabResult, purchase: Purchase?) {
        Timber.i("onIabPurchaseFinished")
        if (result.failure || null == purchase) {
            return
        }
        Timber.d(result.toString())

        val purchaseResult = PurchaseResult(skuDetails!!.type, purchase)
        getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            registerPayment(purchaseResult, this@ChatFragment)
        }

        if (result.success) {
            val sku = purchase.skus.first()

            paymentParamsMap["sku"] = sku
            paymentBundleLocal.putString("sku", sku)

            val redirectId = PriceFormatter.instance.getPendingRedirect()
            paymentParamsMap["redirect"] = redirectId
            paymentBundleLocal.putString("redirect", redirectId)
            paymentBundleLocal.putString("currency", "EUR")
            BranchTracker.logBranchEvent("payment", paymentParamsMap, skuDetails)
            Analytics.logEvent(activity, "payment", paymentBundleLocal)

            // Cleared so the next payment event starts from empty containers.
            paymentBundleLocal.clear()
            paymentParamsMap.clear()
        }
    }

    /**
     * An owned boost SKU counts as bought: the state becomes CAN_SEND_DM and the keyboard opens.
     * Otherwise the boost dialog is built from the SKU price and displayName set by sendMessage.
     */
    override fun onQueryFinished(result: IabResult, inventory: Inventory?) {
        Timber.i("onQueryInventoryFinished")

        // technically, just don't do anything when the fragment is gone
        if (!isAttached) {
            return
        }
        if (null == inventory || result.failure) {
            Timber.w(result.toString())
            return
        }
        val boostSku = skuList[0]

        // if its available as a purchase, let's consider it bought
        purchase = inventory.getPurchase(boostSku)
        if (purchase != null) {
            directMsgLimitState = "CAN_SEND_DM"
            binding.editText.showKeyboard()
        } else {
            skuDetails = inventory.getSkuDetails(boostSku)

            // display boost text based on gender of message receiver
            val gender = chat!!.user!!.sex

            val dialog = GeneralDialogFragment.Builder(activity!!).apply {
                text =
                    context.resources.getStringArray(R.array.fragment_conversation_boost_for_second_dm_b2)
                        .bySex(gender, displayName, skuDetails!!.price)
                positiveTextColor = R.color.white
                imageUrl =
                    chat!!.user!!.picture
                withBigPositiveText = true
                positiveText =
                    context.resources.getString(
                        R.string.fragment_conversation_boost_send_message,
                        displayName,
                        skuDetails!!.price
                    )
                negativeTextRes = R.string.hyperlocal_dejavu_no_reveal
                cancelable = true
                // Example: a stored payment_screen_opens of 3 is logged and saved as 4. The
                // purchase flow then reports to this fragment through onPurchaseFinished.
                onPositiveCallback = {
                    analyticsMap["source"] = "push"
                    analyticsBundle.putString("source", "push")
                    paymentParamsMap["source"] = "push"
                    paymentBundleLocal.putString("source", "push")
                    val times = prefs.getInt("payment_screen_opens", 0) + 1
                    analyticsMap["times"] = times.toString()
                    analyticsBundle.putInt("times", times)
                    paymentParamsMap["times"] = times.toString()
                    paymentBundleLocal.putInt("times", times)
                    prefs.edit().putInt("payment_screen_opens", times).apply()
                    BranchTracker.logBranchEvent("payment_screen_opened", analyticsMap, skuDetails)
                    Analytics.logEvent(activity, "payment_screen_opened", analyticsBundle)
                    analyticsBundle.clear()
                    analyticsMap.clear()

                    // perform the purchase
                    try {
                        val iabHelper = (activity!! as ChatActivity).iabHelper!!
                        iabHelper.launchPurchaseFlow(
                            activity!!,
                            skuDetails!!,
                            this@ChatFragment
                        )
                    } catch (ex: IllegalStateException) {
                        Timber.e(ex)
                    }
                }
            }.build()
            // Stored so sendMessage ignores touches while the dialog is attached.
            boostDialog = dialog
            dialog.show(parentFragmentManager, ChatFragment::class.java.name)
        }
    }

    /**
     * Uses the channel and client from PusherState, not this fragment's pusherClient. It triggers
     * only on a subscribed channel over a CONNECTED connection, in the format handleTypingEvent
     * reads. hasAlreadySentEvent is updated even when nothing was sent.
     */
    private fun sendTypingEvent(typing: Boolean) {
        try {
            val channel = PusherState.connectionListener
            val pusher = PusherState.pusherClient
            if (channel != null && channel.isSubscribed) {
                if (pusher!!.connection.state == ConnectionState.CONNECTED) {
                    val json = JSONObject()
                    json.put("chatid", chatId)
                    json.put("is_typing", typing)
                    lastSendEvent = System.currentTimeMillis()
                    channel.trigger(myEventName, json.toString())
                }
            }
            hasAlreadySentEvent = typing
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * onCreate casts the hosting activity to this interface.
     */
    interface OnUserProfileRevealedListener {
        fun onUserProfileRevealed()
    }
}
