/*
 * Shows the user's chat list in a RecyclerView, backed by a Realm-cached copy of the server's chat
 * response and refreshed from the network. onViewCreated builds the adapter and click handlers.
 * onResume first fills the list from the cache through loadChatsFromCache, then calls loadChats
 * for either a delta fetch or a full reload. loadChats shares the requestOnGoing, latestAction,
 * cachedChats, cachedLoaded and hasMore fields with the cache path, merges replies into the
 * adapter and writes them back to Realm. Results from the chat and profile screens and EventBus
 * events drive block, delete, read and reload updates.
 */
package de.tallator.bibflirt.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.dialog.DialogShower
import app.core.showToast
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import async.CoroutineContexts
import app.base.BaseFragment
import app.chat.ActionDialogLauncher
import app.chat.ChatListAdapter
import app.chat.ChatOpenClickHandler
import app.chat.ChatsScrollListener
import app.chat.HideEmptyChatState
import app.chat.MatchOfTheDayClick
import app.chat.TabOneClick
import app.chat.TabTwoClick
import chatlist.initMotd
import com.evernote.android.state.State
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentChatsBinding
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.models.chat.ModelGetChats
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.viewBinding
import app.core.AppScope
import app.core.DebouncedClickListener2
import app.core.DeleteChatTransaction
import app.core.PriceFormatter
import app.core.RealmHolder
import app.core.ToastFactory
import helpers.fragmentScope
import app.core.isActiveFragment
import helpers.safeViewLifecycleOwner
import io.realm.Realm
import io.realm.RealmList
import java.net.HttpURLConnection
import kotlinx.coroutines.launch
import logging.AppLog
import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.getUserPrefs
import retrofit2.Response
import app.event.ChatCacheUpdatedEvent
import app.event.ChatDeletedEvent
import app.event.UserBlockedEvent
import shared.resolveColorAttr
import shared.removeOneChat
import shared.setMessages
import shared.setMotd
import io.realm.RealmObject

class ChatsFragment : BaseFragment(R.layout.fragment_chats)
    , SwipeRefreshLayout.OnRefreshListener
    , MainActivity.MainNavigationCallbacks {
    // Persisted through the generated StateSaver. It is set from reply.has_more or the cached
    // has_more, and onResume forces it to true before a delta fetch.
    @State
    var hasMore = false

    @State
    var isLoading = false

    // Lets only one loadChats request run at a time. It is set before the coroutine starts and
    // cleared either on a missing reply or in the finally block.
    @State
    var requestOnGoing = false

    val binding by viewBinding(FragmentChatsBinding::bind)

    var chatsAdapter: ChatListAdapter? = null

    // Cursor for delta fetches, taken from latest_action of the first chat after sorting.
    // loadChats passes it to getChatsAfter.
    var latestAction: Long = 0
    // Set once a non-empty cache has been read or a full reply has been saved to Realm. onResume
    // uses it to choose between a delta fetch and a full reload.
    var cachedLoaded = false
    // Holds either the detached copy from readCachedChats or the Realm-managed object that
    // copyToRealmOrUpdate returns after a full reload.
    var cachedChats: ModelGetChats? = null

    // Posted on motdTimeTv in onStart and removed in onStop, so it only runs while the fragment is
    // started.
    var scrollRunnable: Runnable? = null

    var matchOfTheDay: ModelMatchOfTheDay? = null

    // Set when a cache update arrives while the fragment is not resumed. onResume then consumes it
    // with a cache reload.
    var pendingReload = false

    // Handles results from the chat screen. The code and the adapter position come from the result
    // extras. Block and delete are suspend calls, so they run in the view lifecycle scope. A read
    // result only updates the row.
    val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (
                result?.data
                    ?.extras?.getInt(ChatActivity.RESULT_MESSAGE_CODE)
                ==
                ChatActivity.RESULT_MESSAGE_CHAT_BLOCKED
            ) {
                result.data!!.extras!!.getInt(ChatActivity.POSITION_KEY).let { safeViewLifecycleOwner(this).lifecycleScope.launch {
                    blockChatAt(
                        it
                    )
                } }
            }
            else if (
                result?.data
                    ?.extras?.getInt(ChatActivity.RESULT_MESSAGE_CODE)
                ==
                ChatActivity.RESULT_MESSAGE_DELETE_CHAT
            ) {
                result.data!!.extras!!.getInt(ChatActivity.POSITION_KEY).let { safeViewLifecycleOwner(this).lifecycleScope.launch {
                    deleteChatAt(
                        it
                    )
                } }
            }
            else if (
                result?.data
                    ?.extras?.getInt(ChatActivity.RESULT_MESSAGE_CODE)
                ==
                ChatActivity.RESULT_MESSAGE_CHAT_READ
            ) {
                chatsAdapter?.setAsMessageRead(
                    result.data!!.extras!!.getInt(ChatActivity.POSITION_KEY)
                )
            }
        }
    }

    // After the profile screen reports a block, the whole list is reloaded from page 0 with the
    // refresh spinner and empty-state handling.
    val profileActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (
                result?.data
                    ?.extras?.getInt(ChatActivity.RESULT_MESSAGE_CODE)
                ==
                ChatActivity.RESULT_MESSAGE_CHAT_BLOCKED
            ) {
                safeViewLifecycleOwner(this).lifecycleScope.launch {
                    loadChats(
                        0,
                        initial = true,
                        empty_state = true,
                        reloadCache = false
                    )
                }
            }
        }
    }

    // Ends with a toast when the connectivity check fails, and silently when the position is no
    // longer inside the adapter. The block request's success is judged by its HTTP status.
    suspend fun blockChatAt(position: Int) {
        if (!PriceFormatter.instance.isNetworkConnected()) {
            showToast(R.string.misc_error_connectivity_none)
            return
        }

        if (chatsAdapter!!.itemCount <= position) return

        val modelChat = chatsAdapter!!.getChatAt(position)
        // raw() exposes the OkHttp response, so isSuccessful and code reflect the HTTP status
        // only.
        val reply = MyRetrofit.api.blockChat(modelChat.chat, EMPTY_REQUEST).raw()

        if (reply.isSuccessful) {
            // The row is removed from the adapter and from the Realm cache so that a later
            // loadChatsFromCache does not bring it back.
            chatsAdapter!!.removeChat(modelChat)
            RealmHolder.realm.executeTransaction(DeleteChatTransaction(modelChat.chat))
            // This fragment subscribes to this event itself. If it is resumed, chatCacheUpdated
            // reloads from the cache and then fetches from the network.
            EventBus.getDefault().post(
                ChatCacheUpdatedEvent()
            )
            updateRequestsTitle()
        }
        else showToast(if (reply.code == HttpURLConnection.HTTP_NOT_FOUND) R.string.misc_nochat_found else R.string.misc_block_failed)
    }

    // Success depends on the body's deleted flag, not only on the HTTP status. There are three
    // outcomes: removed, refused by the server (dialog), or no body (toast).
    suspend fun deleteChatAt(position: Int) {
        if (!PriceFormatter.instance.isNetworkConnected()) {
            showToast(R.string.misc_error_connectivity_none)
            return
        }

        if (position >= chatsAdapter!!.itemCount) return

        val modelChat = chatsAdapter!!.getChatAt(position)

        val deleteChatReply = MyRetrofit.api.deleteChat(modelChat.chat)

        val chat = deleteChatReply.body()
        if (chat != null) {
            if (chat.deleted) {
                chatsAdapter!!.removeChat(modelChat)
                RealmHolder.realm.executeTransaction(DeleteChatTransaction(modelChat.chat))

                EventBus.getDefault().post(
                    ChatCacheUpdatedEvent()
                )
                if (chatsAdapter!!.itemCount == 0)
                    showEmptyState()
                // Only a chat whose last message is still unseen is passed to removeOneChat. That
                // call runs on the application scope, so it outlives this fragment.
                if (modelChat.last_message != null && !modelChat.last_message!!.seen)
                    modelChat.chat.toString().let {
                        AppScope.scope.launch { removeOneChat(it) }
                    }
                updateRequestsTitle()
            }
            else {
                // deleted == false produces a non-cancelable warning dialog, shown through
                // DialogShower.showUnlessFinishing with the activity's fragment manager.
                val builder = GeneralDialogFragment.Builder(activity!!).apply {
                    titleRes = R.string.misc_error
                    textRes = R.string.misc_delete_failed
                    iconRes = R.drawable.ic_warning_32dp
                    iconColorFilterRes = R.color.warning_red
                    cancelable = false
                }
                val dialog = builder.build()
                val supportFragmentManager = builder.context.supportFragmentManager
                DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
            }
        }
        else {
            // A null body covers error statuses. A 404 switches the toast to the "no chat found"
            // text.
            var message = context!!.resources.getString(R.string.misc_delete_failed)
            if (deleteChatReply.raw().code == HttpURLConnection.HTTP_NOT_FOUND)
                message = context!!.resources.getString(R.string.misc_nochat_found)
            ToastFactory.makeToast(0, message).show()
        }
    }

    // latest_action is the paging cursor for getChats. initial appends a page and tops up the
    // cache. empty_state shows the spinner and resets the list and unread ids. reloadCache fetches
    // only chats after latestAction. When none of initial, empty_state or reloadCache is set, the
    // list and the cache are replaced. The call returns at once when offline or when a request is
    // already running.
    fun loadChats(
        latest_action: Long,
        initial: Boolean,
        empty_state: Boolean,
        reloadCache: Boolean
    )  {
        if (!PriceFormatter.instance.isNetworkConnected() || requestOnGoing) return
        if(empty_state) {
            setRefreshing(true)
        }
        requestOnGoing = true
        // Captured before the coroutine starts, so the delta request uses the cursor as it was
        // when this call was made.
        val currentLatestAction = latestAction
        fragmentScope(this).launch(CoroutineContexts.chats) {
            // A failed request counts as a reply without a body.
            val someKindOfReply: Response<ModelGetChats>? = try {
                // A page holds 20 chats. The same size is used below as the cache's top-up target.
                if (!reloadCache) MyRetrofit.api.getChats(20, latest_action)
                else MyRetrofit.api.getChatsAfter(currentLatestAction)
            } catch (e: Exception) {
                AppLog.error(null, e)
                null
            }

            val reply: ModelGetChats? = someKindOfReply?.body()
            // A missing body or a thrown exception ends the call. The flag and the spinner are
            // reset here because this point is outside the try/finally below.
            if (reply == null) {
                requestOnGoing = false
                setRefreshing(false)
                return@launch
            }

            try {
                val chats: RealmList<ModelChat> = reply.payload
                // Shows the empty state only when the adapter is empty and the request was not a
                // delta fetch. This return passes through the finally block.
                if (chats.isEmpty() && chatsAdapter?.itemCount == 0) {
                    if (!reloadCache)
                        showEmptyState()
                    return@launch
                }
                // Full reload: hides the empty state, clears the list and replaces the Realm cache
                // with this reply. The reply must be a fresh unmanaged object. A managed one
                // raises FatalException, which the outer catch logs.
                if (!initial && !reloadCache) {
                    if (activity != null)
                        safeViewLifecycleOwner(this@ChatsFragment).lifecycleScope.launch {
                            HideEmptyChatState(this@ChatsFragment)()
                        }
                    chatsAdapter!!.chats.clear()
                    chatsAdapter!!.notifyDataSetChanged()
                    if (RealmObject.isManaged(reply))
                        throw FatalException()
                    // One-slot array that carries the managed copy out of the transaction lambda.
                    val savedChats = arrayOfNulls<ModelGetChats>(1)
                    RealmHolder.realm.executeTransaction { realm ->
                        savedChats[0] = realm.copyToRealmOrUpdate(reply)
                    }
                    cachedChats = savedChats[0]
                    cachedLoaded = true
                }

                // The code below treats index 0 of the sorted list as the source of latestAction.
                chats.sort()

                // Initial page: tops the cached payload up to 20 items. Example: with 15 cached
                // and 8 fetched, i runs 0..4 and chats[0..4] are appended, giving 20. With only 3
                // fetched, the i < chats.size check stops at 3. This requires cachedChats to be
                // set already.
                if (initial) {
                    chatsAdapter!!.removeProgressIndicators()

                    val cachedItems: Int = cachedChats!!.payload.size
                    if (cachedItems < 20) {
                        val recentCache: MutableList<ModelChat> = mutableListOf()
                        for (i in 0 until 20 - cachedItems) {
                            if (i < chats.size) {
                                try {
                                    recentCache.add(
                                        chats[i]!!
                                    )
                                } catch (e: IndexOutOfBoundsException) {
                                    AppLog.error(
                                        "cachedItems:%s, chats.size:%s",
                                        e,
                                        cachedItems,
                                        chats.size
                                    )
                                }
                            }
                        }
                        val cachedPayload = cachedChats!!.payload
                        RealmHolder.realm.executeTransaction {
                            cachedPayload.addAll(recentCache)
                        }
                    }
                } else if (empty_state) {
                    chatsAdapter!!.chats.clear()
                    chatsAdapter!!.notifyDataSetChanged()
                    val unreadIds = ArraySet(
                        reply.unread_ids
                    )
                    AppScope.scope.launch {
                        setMessages(
                            -1,
                            -1,
                            unreadIds
                        )
                    }
                }

                // RECYCLER CONTENT
                if (reloadCache) {
                    if (chats.size > 0) {
                        for (i in chats.indices.reversed()) {
                            chatsAdapter!!.updateChat(
                                chats[i]!!
                            )
                        }
                        cachedChats?.let { cached ->
                            RealmHolder.realm.executeTransaction {
                                cached.payload.addAll(0, chats)
                            }
                        }
                        val firstRequest = chats.firstOrNull { !it.removed }
                        if (firstRequest != null)
                            latestAction = chats[0]!!.latest_action
                    }
                } else {
                    // latestAction is only set from the first sorted chat after a full,
                    // non-initial load; an initial page and an empty reply keep the value it
                    // already has.
                    if (!initial && chats.isNotEmpty())
                        latestAction = chats[0]!!.latest_action
                    // has_more from the server governs further paging. addChats then appends to
                    // whatever the list currently holds.
                    hasMore = reply.has_more
                    chatsAdapter!!.addChats(chats)
                    // Nothing came back and the full reload emptied the shown list.
                    if (chats.isEmpty() && chatsAdapter!!.itemCount == 0) showEmptyState()
                }

                isLoading = false

                updateRequestsTitle()
            } catch (e: Exception) {
                AppLog.error(null, e)
            } finally {
                requestOnGoing = false
                setRefreshing(false)
            }

        }
    }


    // after = true appends cached chats (used when the adapter is empty on resume). false clears
    // the list first and replaces it. latestAction is set at once, while adapter changes are
    // queued on the view lifecycle scope. An empty or missing cache clears the list and shows the
    // empty state.
    fun loadChatsFromCache(after: Boolean) {
        cachedChats = readCachedChats()
        val cached = cachedChats
        if (cached != null && cached.payload.size != 0) {
            if (activity != null)
                safeViewLifecycleOwner(this).lifecycleScope.launch {
                    HideEmptyChatState(this@ChatsFragment)()
                }
            cached.payload.let { chats ->
                chats.sort()
                latestAction = chats[0]!!.latest_action
                safeViewLifecycleOwner(this).lifecycleScope.launch{
                    if (chats.size > 0) {
                        if (after) {
                            hasMore = cached.has_more
                            chatsAdapter!!.addChats(chats)
                        } else {
                            chatsAdapter!!.chats.clear()
                            chatsAdapter!!.notifyDataSetChanged()
                            chatsAdapter!!.addChats(chats)
                        }
                    }
                }
            }
            cachedLoaded = true
        } else {
            safeViewLifecycleOwner(this).lifecycleScope.launch {
                chatsAdapter!!.chats.clear()
                chatsAdapter!!.notifyDataSetChanged()
                showEmptyState()
            }
        }
    }

    // Swaps the list layout for the empty-state layout. HideEmptyChatState switches the two back.
    fun showEmptyState() {
        binding.emptySwipe.isVisible = true
        binding.srl.visibility = View.GONE
    }

    // Updates both swipe layouts, because either one may be visible. It does nothing when the
    // fragment is not active, since it is called from background coroutines.
    fun setRefreshing(refreshing: Boolean) {
        if (isActiveFragment) {
            binding.srl.isRefreshing = refreshing
            binding.emptySwipe.isRefreshing = refreshing
        }
    }

    // Counts chats whose type is "request". Zero hides the requests tab and clicks the chats tab.
    // Otherwise the count is formatted into the title, and the span colors the text from the first
    // '(' to the end, so the string resource must contain a '('.
    fun updateRequestsTitle() {
        if (!isActiveFragment) return

        val requests = chatsAdapter!!.chats.filter { it.type == "request" }.count()

        if (requests == 0) {
            binding.chatRequestsTitle.isGone = true
            binding.chatsTitle.performClick()
        }
        else {
            binding.chatRequestsTitle.isVisible = true
            val text = context!!.resources.getString(R.string.chat_requests_title, requests)
            val spannable = SpannableString(text)
            val colorPrimary = context!!.resolveColorAttr(R.attr.colorPrimary, -1)
            // resolveColorAttr returns the fallback -1 when the attribute cannot be resolved. That
            // case is treated as an error.
            if (colorPrimary == -1)
                throw IllegalStateException("colorPrimary could not be loaded")
            spannable.setSpan(
                ForegroundColorSpan(colorPrimary),
                text.indexOf('(', 0),
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.chatRequestsTitle.setText(spannable, TextView.BufferType.SPANNABLE)
        }
    }

    // Pull-to-refresh does a full reload from page 0 with the spinner and the unread reset.
    override fun onRefresh() {
        loadChats(0, false, true, false)
    }

    // While resumed, the cached list is shown first and then replaced by a full network reload
    // without the spinner. Otherwise the reload waits for onResume.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatCacheUpdated(chatCacheUpdatedEvent: ChatCacheUpdatedEvent) {
        if (isResumed) {
            loadChatsFromCache(false)
            loadChats(0, false, false, false)
        }
        else
            pendingReload = true
    }

    // Deletion only redisplays the cache; no network request is made.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatDeleted(event: ChatDeletedEvent) {
        loadChatsFromCache(false)
    }

    // The registration spans onCreate to onDestroy, so events can arrive while the view does not
    // exist.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Cache first so the list shows at once, then the network. chatsAdapter is assigned in
    // onViewCreated, which runs before onResume.
    override fun onResume() {
        super.onResume()
        if (chatsAdapter!!.itemCount == 0)
            loadChatsFromCache(true)
        else if (pendingReload) {
            pendingReload = false
            loadChatsFromCache(false)
        }

        chatsAdapter!!.removeProgressIndicators()

        // With a loaded cache only newer chats are fetched. Otherwise a full reload runs with the
        // spinner.
        if (cachedLoaded) {
            hasMore = true
            loadChats(0, false, false, true)
        }
        else
            loadChats(0, false, true, false)

        if (needsRefresh) {
            needsRefresh = false
        }

        AppScope.scope.launch {
            setMotd(false)
        }

        // Counts a match-of-the-day view only for a non-preview match that is not yet seen. It
        // increments motd_seen_count in the user prefs, then marks the match seen through the
        // adapter.
        if (matchOfTheDay == null || matchOfTheDay!!.is_preview || matchOfTheDay!!.seen)
            return

        val prefs = getUserPrefs()
        prefs.edit {
            putInt("motd_seen_count", prefs.getInt("motd_seen_count", 0)+1)
        }
        fragmentScope(this).launch(CoroutineContexts.motd) {
            chatsAdapter!!.setAsSeen(
                matchOfTheDay!!
            )
        }
    }

    override fun onStart() {
        super.onStart()
        if(scrollRunnable != null)
            binding.motdTimeTv.post(scrollRunnable!!)

        // The match of the day is initialised only while none is held.
        if (matchOfTheDay == null)
            fragmentScope(this).launch(CoroutineContexts.motd) { initMotd() }
    }

    override fun onStop() {
        if(scrollRunnable != null)
            binding.motdTimeTv.removeCallbacks(scrollRunnable)
        super.onStop()
    }

    // Only a block of the current match-of-the-day user matters. That match is dropped and every
    // match-of-the-day view is hidden.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBlockedEvent(userBlockedEvent: UserBlockedEvent) {
        AppLog.log("onUserBlockedEvent %s", userBlockedEvent.userId)
        if (matchOfTheDay == null || matchOfTheDay!!.user_id != userBlockedEvent.userId)
            return
        matchOfTheDay = null
        blockableViews.forEach { it.visibility = View.GONE }
    }

    // Both swipe layouts share this fragment as their refresh listener and the same pink and
    // primary colors. The adapter gets long-click and click handlers before it is attached.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emptySwipe.also {
            it.setOnRefreshListener(this)
            val pink = ContextCompat.getColor(context!!, R.color.spotted_pink)
            val colorPrimary = context!!.resolveColorAttr(R.attr.colorPrimary, -1)
            if (colorPrimary == -1)
                throw IllegalStateException("colorPrimary could not be loaded")
            it.setColorSchemeColors(
                pink,
                colorPrimary
            )
        }

        binding.srl.also {
            it.setOnRefreshListener(this)
            val pink = ContextCompat.getColor(context!!, R.color.spotted_pink)
            val colorPrimary = context!!.resolveColorAttr(R.attr.colorPrimary, -1)
            if (colorPrimary == -1)
                throw IllegalStateException("colorPrimary could not be loaded")
            it.setColorSchemeColors(
                pink,
                colorPrimary
            )
        }

        chatsAdapter = ChatListAdapter(activity!!).also {
            it.onItemLongClickListener =
                ActionDialogLauncher(this)
        }.apply {
            onItemClickListener =
                ChatOpenClickHandler(this@ChatsFragment)
        }
        binding.recyclerView.adapter = chatsAdapter

        binding.recyclerView.addOnScrollListener(
            ChatsScrollListener(this)
            )

        // Tab titles and the match-of-the-day background and button use debounced click listeners.
        binding.chatRequestsTitle.setOnClickListener(
            DebouncedClickListener2(
                TabTwoClick(
                    this)))
        binding.chatsTitle.setOnClickListener(
            DebouncedClickListener2(
                TabOneClick(
                    this)))
        for (view in sequenceOf(binding.motdBg, binding.motdCtaBtn)) {
            view.setOnClickListener(
                DebouncedClickListener2(
                    MatchOfTheDayClick(
                        this)))
        }
        needsRefresh = false
    }

    override fun onNavigateBack() {
        if (isActiveFragment) {
            binding.srl.isRefreshing = true
            onRefresh()
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }
    companion object {
        /**
         * Shared by all instances of this fragment. Here it is only ever reset to false.
         */
        var needsRefresh = false
        /**
         * Opens its own Realm instance and copies the first ModelGetChats out, so the result stays
         * usable after the instance is closed in finally. Returns null when nothing is cached.
         */
        fun readCachedChats(): ModelGetChats? {
            val getDefaultInstance = Realm.getDefaultInstance()
            return try {
                val findFirst = getDefaultInstance.where(ModelGetChats::class.java).findFirst()
                if (findFirst != null) getDefaultInstance.copyFromRealm(findFirst)
                else null
            } finally {
                getDefaultInstance.close()

            }
        }
    }

    // Built on first access from the current binding, so it must first be read while the view
    // exists.
    val blockableViews: List<View> by lazy {
        listOf(
            binding.motdBg
            , binding.motdTitleTv
            , binding.motdIv
            , binding.motdProgress
            , binding.motdNameTv
            , binding.motdTimeTv
            , binding.motdTimeTv2
            , binding.motdCtaBtn
        )
    }

    // Only scrolls to the top. onNavigateBack also starts a refresh.
    override fun onNavigateUp() {
        if (isActiveFragment) {
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }
}
