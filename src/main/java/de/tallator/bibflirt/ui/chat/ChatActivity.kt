package de.tallator.bibflirt.ui.chat

import app.analytics2.Analytics.logEvent
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.billing.BillingHelper
import coil.load
import coil.request.SuccessResult
import coil.result
import com.evernote.android.state.State
import coroutines.backgroundContext
import de.tallator.bibflirt.databinding.AppBarChatBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.models.chat.ModelChatMessage
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.ReportDialogs
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import app.event.ChatDeletedEvent
import app.event.ChatCacheUpdatedEvent
import io.realm.Realm
import io.realm.RealmObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import api.Subscription
import app.core.PriceFormatter
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.DeleteChatTransaction
import app.core.RealmHolder
import app.core.finishTask
import app.core.SetChatIdTransaction
import app.core.getApplication as appContext
import de.tallator.bibflirt.utils.Utils
import app.core.makeToast

/**
 * Message exchange between 2 users
 * @see [ChatStarter.startChat]
 */
class ChatActivity : BaseActivity(), ChatFragment.OnUserProfileRevealedListener {

	companion object {
		const val DEFAULT_INDEX = 0
		// Extras of a result for the chat list: what happened to the chat at which list position.
		const val RESULT_MESSAGE_CODE = "result_message_code"
		const val POSITION_KEY = "position"
		const val RESULT_MESSAGE_CHAT_BLOCKED = 1
		const val RESULT_MESSAGE_DELETE_CHAT = 2
		const val RESULT_MESSAGE_CHAT_READ = 3
	}
	lateinit var realm: Realm
	/**
	 * Built without synchronization on first access, which is the setContentView call in onCreate.
	 */
	val binding by lazy(LazyThreadSafetyMode.NONE, BindingLazyInitializer(this))
	var chatId: Int = 0
	var chatFragment: ChatFragment? = null
	var isCurrentUser: Boolean = false
	var chatSeen: Boolean = false
	var otherUserId: Int = 0

	var chat: ModelGetChat? = null
	// Billing for the boost of a message; set while a purchase flow is possible.
	var iabHelper: BillingHelper? = null
	var identityRevealed = false
	@State internal var chatDeleted = false
	@State private var userBlocked = false
	@State private var messagesSent = DEFAULT_INDEX
	@State private var messagesReceived = DEFAULT_INDEX
	var userStatus = "offline"
		// bind the user status text to the title
		set(status) {
			field = status
			lifecycleScope.launch { this@ChatActivity.updateStatusText() }
		}

	// the live chat from realm, may be null if chat isn't saved to realm yet
	var realmChat: ModelGetChat? = null

	// keep a reference on the dispayed bindings for stuff like the user status, etc
	lateinit var appBarBinding: AppBarChatBinding

	override fun onBackPressed() {
		onBackClicked()
	}

	/** Back key and toolbar navigation: leaves the chat. */
	fun onBackClicked() {
		finishTask(this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(binding.root)
		realm = RealmHolder.realm

		val intent: Intent = this@ChatActivity.getIntent()
		// A missing extra leaves the id at 0 (DEFAULT_INDEX).
		chatId = intent.getIntExtra("chat_id", DEFAULT_INDEX)
		isCurrentUser = intent.getBooleanExtra("is_current_user", true)
		chatSeen = intent.getBooleanExtra("chatseen", true)
		otherUserId = intent.getIntExtra("other_user_id", DEFAULT_INDEX)
		intent.getBooleanExtra("is_from_notificaon", false)

		binding.toolbar.setContentInsetsAbsolute(0, 0)
		this@ChatActivity.setSupportActionBar(binding.toolbar)

		// check if a fragment already exists from a previous app state and reuse
		// that one instead of creating a new one.
		if (savedInstanceState != null) {
			// The key must match the one used by putFragment in onSaveInstanceState (the
			// fragment's class name), or the restored fragment is not found.
			chatFragment = supportFragmentManager.getFragment(savedInstanceState, ChatFragment::class.java.name) as ChatFragment?
		}
		// Only create a fragment when none was restored, so a restored fragment is not covered by
		// a second one.
		if (chatFragment == null) {
			// create a new fragment to be placed in the activity layout
			chatFragment = ChatFragment().apply {
				// fragment has to be configured before committing!
				arguments = intent.extras
			}
			// add the fragment to the fragment container
			supportFragmentManager.beginTransaction()
				.replace(R.id.fragmentContainer, chatFragment!!)
				.commit()
		}
		// Runs for restored and new fragments alike, so both get the current ids and flags.
		chatFragment!!.setup(chatId, otherUserId, isCurrentUser, chatSeen)
		// keep a reference on the real chat if available from Realm
		val fromRealm = ModelGetChat.getFromRealm(realm, chatId)
		realmChat = fromRealm
		if (fromRealm != null) {
			// An unmanaged copy can be sorted and edited outside a Realm transaction, which
			// fetchNewMessages relies on. If copying fails, chat stays null and the full fetch
			// path is taken.
			val unmanagedChat = try {
				// try to get an unmanaged copy
				this.realm.copyFromRealm(fromRealm)
			} catch (e: Exception) {
				Logger.report("model is managed:%s, valid:%s; %s", e, RealmObject.isManaged(fromRealm), RealmObject.isValid(fromRealm), fromRealm)
				null
			}
			if (unmanagedChat != null) {
				chat = unmanagedChat
				identityRevealed = unmanagedChat.identity_revealed
			}
		}
		val actionBar = this.supportActionBar

		// create bindings
		val childParams = ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT,
			ActionBar.LayoutParams.MATCH_PARENT
		)
		appBarBinding = AppBarChatBinding.inflate(layoutInflater, binding.toolbar, false)
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false)
			actionBar.setDisplayShowCustomEnabled(true)
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.setDisplayShowHomeEnabled(false)
			actionBar.setDisplayUseLogoEnabled(false)
			actionBar.setCustomView(appBarBinding.root, childParams)
		}

		binding.toolbar.setNavigationOnClickListener { this.onBackClicked() }
		lifecycleScope.launch(backgroundContext) {
			val cachedChat = chat
			// fetchNewMessages reads messages[0], so the incremental path is only taken when the
			// cached chat has at least one message.
			if (cachedChat != null && cachedChat.messages.size != 0) {
				// show the cached chat, then load the latest messages
				val messages = chat!!.messages
				// Newest first, so index 0 holds the latest message.
				messages.sortWith(compareByDescending<ModelChatMessage> { it.time })
				chatFragment!!.showChat(chat!!, true, false)
				chatFragment!!.setRealmChat(realmChat)
				updateAppBar()
				fetchNewMessages()
			} else {
				// fetch the chat/user information from the server
				fetchChat()
			}
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)

		chatId = intent.getIntExtra("chat_id", DEFAULT_INDEX)
		isCurrentUser = intent.getBooleanExtra("is_current_user", true)

		// Cleared so isRevealedChat reports false until the new chat has been fetched.
		identityRevealed = false
		chat = null

		chatFragment = ChatFragment().apply {
			// fragment has to be configured before committing!
			arguments = intent.extras
		}

		// add the fragment to the fragment container
		val ft = supportFragmentManager.beginTransaction()
		ft.replace(R.id.fragmentContainer, chatFragment!!)
		ft.commit()

		// The other user id is passed as 0 and chatSeen as true, whatever the new intent carries.
		chatFragment!!.setup(chatId, DEFAULT_INDEX, isCurrentUser, true)

		// The fetch waits until the activity is at least started.
		lifecycleScope.launchWhenStarted {
			launch(backgroundContext) {
				fetchChat()
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		val manager = this.supportFragmentManager
		val f: Fragment = this.chatFragment!!
		if (f.isAdded) {
			// Only an added fragment can be stored; otherwise onCreate creates a fresh one.
			manager.putFragment(outState, f.javaClass.name, f)
		}
		super.onSaveInstanceState(outState)
	}

	override fun onUserProfileRevealed() {
		// set identity to revealed and update the title
		this.identityRevealed = true
		this.updateAppBar()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun subscribe(data: ModelPusherData?) {
		if (data == null) return

		// An event for this chat with a usable fragment triggers a refetch. Every other case,
		// including an unusable fragment, takes the recreate path.
		if ((chatFragment?.isAdded == true) && data.chatId == chatId) {
			// current chat
			val fragment = chatFragment!!
			val ctx = fragment.activity as ChatActivity?
			if (ctx != null) {
				fragment.lifecycleScope.launch(backgroundContext) {
					ctx.fetchChat()
				}
			}
		} else {
			// message of another chat: reopen this activity with that chat
			val intentBack = intent
			intentBack.putExtra("chat_id", data.chatId)
			intentBack.putExtra(
				"is_current_user",
				data.isCurrentUser
			)
			intentBack.putExtra(
				"chatseen",
				false
			)
			ActivityCompat.recreate(this)
		}
	}

	/**
	 * blocks the other user and removes the chat locally
	 */
	private suspend fun blockUser() {
		val response = MyRetrofit.api.blockChat(chatId, EMPTY_REQUEST)
		if (response.isSuccessful) {
			// Local data is removed only after the server accepted the block. The events let other
			// screens refresh before this one closes.
			RealmHolder.realm.executeTransaction(DeleteChatTransaction(chatId))
			EventBus.getDefault().post(ChatCacheUpdatedEvent())
			EventBus.getDefault().post(ChatDeletedEvent())
			finish()
			return
		}
		// A 404 means the chat is gone on the server. Any other failure is reported as a failed
		// block.
		val message = if (response.code() == 404) R.string.misc_nochat_found else R.string.misc_block_failed
		withContext(Dispatchers.Main.immediate) {
			makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(message)).show()
		}
	}

	/**
	 * deletes the chat on the server and locally
	 */
	internal suspend fun deleteChat() {
		val response = MyRetrofit.api.deleteChat(chatId)
		if (response.isSuccessful) {
			// A successful response whose body says deleted = false changes nothing and shows no
			// message.
			if (response.body()!!.deleted) {
				RealmHolder.realm.executeTransaction(DeleteChatTransaction(chatId))
				EventBus.getDefault().post(ChatCacheUpdatedEvent())
				EventBus.getDefault().post(ChatDeletedEvent())
				finish()
			}
		} else if (response.code() == 404) {
			makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_nochat_found)).show()
		} else {
			makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_delete_failed)).show()
		}
	}

	/**
	 * loads the messages since the latest cached one and updates the chat
	 */
	internal suspend fun fetchNewMessages() {
		val messages = chat!!.messages
		messages.sortWith(compareByDescending<ModelChatMessage> { it.time })
		// Relies on the newest-first sort: index 0 is the latest cached message. A time of 0 skips
		// the request, since there is no timestamp to fetch "since".
		val time = messages[0].time
		if (time == 0L) return
		try {
			val response = MyRetrofit.api.getChatMessagesAfter(chatId, time)
			val fetchedChat = response.body()
			if (fetchedChat != null) {
				var newMessages: List<ModelChatMessage> = fetchedChat.messages
				if (newMessages.isNotEmpty()) {
					// The merged result is appended, then the list is re-sorted so index 0 stays
					// the newest.
					newMessages = newMessages.filter { m -> chat!!.messages.none { it.id == m.id } }
					chat!!.messages.addAll(newMessages)
					val chatMessages = chat!!.messages
					chatMessages.sortWith(compareByDescending<ModelChatMessage> { it.time })
					chat!!.has_more = fetchedChat.has_more
					chatFragment!!.showChat(chat!!, false, true)
				}
				// The identity flag and user fields are refreshed even when no new messages
				// arrived.
				chat!!.identity_revealed = fetchedChat.identity_revealed
				if (fetchedChat.user != null) {
					chat!!.user!!.name = fetchedChat.user!!.name
					chat!!.user!!.picture = fetchedChat.user!!.picture
					chat!!.user!!.picture_blurred = fetchedChat.user!!.picture_blurred
					chat!!.user!!.gender = fetchedChat.user!!.gender
				}
				// realmChat is null when the chat was never saved to Realm, and then nothing is
				// persisted. An empty list makes addAll a no-op.
				realm.executeTransaction {
					realmChat?.messages?.addAll(newMessages)
				}
				Logger.debug("Messages loaded")
				EventBus.getDefault().post(ChatCacheUpdatedEvent())
				updateAppBar()
			} else {
				Logger.warn("ModelGetChat unsuccessful %s, %s", response.code(), response.message())
				if (response.code() == 403) {
					makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_chat_notallowed)).show()
				} else {
					makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_nochat_found)).show()
				}
			}
		} catch (e: Exception) {
			Logger.error(e)
		}
	}

	/**
	 * receive and display the model_get_chat from the server
	 */
	suspend fun fetchChat() {
		// Without a usable fragment there is nowhere to show the result, so the request is skipped
		// and reported.
		if (!(chatFragment?.isAdded == true)) {
			Logger.report(null, IllegalStateException())
			return
		}
		val modelGetChat = try {
			MyRetrofit.api.getChat(chatId)
		} catch (e: Exception) {
			Logger.error(e)
			return
		}
		if (modelGetChat.isSuccessful) {
			// save chat model
			chat = modelGetChat.body()
			val messages = chat!!.messages
			messages.sortWith(compareByDescending<ModelChatMessage> { it.time })
			// One message means the chat was opened by its first message. The per-chat preference
			// key makes the event fire at most once per chat id.
			if (messages.size == 1 && !Subscription.forUser.contains("received_dm_$chatId")) {
				// track the message that opened the chat as a
				// received directmessage
				Subscription.forUser.edit().putInt("received_dm_$chatId", 1).apply()
				logEvent(this@ChatActivity, "received_directmessage", null)
			}

			// save the chat in realm and keep the managed copy
			val managedCopyHolder = arrayOfNulls<ModelGetChat>(1)
			RealmHolder.realm.executeTransaction(SetChatIdTransaction(chat, chatId, managedCopyHolder))
			realmChat = managedCopyHolder[DEFAULT_INDEX]

			// update chatfragment data
			chatFragment!!.chat = chat

			// display the fetched/updated chat
			chatFragment!!.setRealmChat(realmChat)
			chatFragment!!.showChat(chat!!, false, false)

			// if the user could see the identity
			if (chat!!.identity_revealed) {
				identityRevealed = true
			}

			updateAppBar()
		} else {
			Logger.warn(
				"ModelGetChat unsuccessful %s, %s",
				modelGetChat.code(), modelGetChat.message()
			)
			if (modelGetChat.code() == 403) {
				// the user tried to open a chat which he shouldn't be seeing
				makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_chat_notallowed)).show()
			} else {
				makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_nochat_found)).show()
			}
		}
    }

	fun getChatDeleted(): Boolean = chatDeleted

	fun getMessagesReceived(): Int = messagesReceived

	fun getMessagesSent(): Int = messagesSent

	fun getUserBlocked(): Boolean = userBlocked

	fun showBlockDialog(isReport: Boolean) {
		val activity = this
		// the user is blocked once the dialog is confirmed
		val name = chat!!.user!!.name!!
		ReportDialogs.showReportFlowDialog(
			activity,
			name,
			isReport
		) {
			// The flag is set as soon as the dialog is confirmed, before the server answers.
			setUserBlocked(true)
			lifecycleScope.launch(backgroundContext) {
				blockUser()
			}
		}
	}

	fun setChatDeleted(_chatDeleted: Boolean) {
        chatDeleted = _chatDeleted
    }

	fun setMessagesReceived(_messagesReceived: Int) {
        messagesReceived = _messagesReceived
    }

	fun setMessagesSent(_messagesSent: Int) {
        messagesSent = _messagesSent
    }

	fun setUserBlocked(_userBlocked: Boolean) {
        userBlocked = _userBlocked
    }

	/**
	 * update the displayed model_get_chat
	 */
	fun updateAppBar() {
		// If the name can't be read, the failure is reported and an empty name is used.
		val name: String? = try {
			chat!!.user!!.name
		} catch (e: Exception) {
			Logger.report(chat.toString(), e)
			""
		}
		// display name to the user
		if (this.isRevealedChat) {
			// bind model_get_user to the views
			appBarBinding.profileIv.load(BaseUrlProvider.parseUrl(chat!!.user!!.picture))
			appBarBinding.partnerTv.text = name
			appBarBinding.lockBgIv.visibility = View.INVISIBLE
			appBarBinding.lockIv.visibility = View.INVISIBLE
			// set user status
			this.updateStatusText()
			appBarBinding.profileIv.setOnClickListener(DebouncedClickListener2 {
				chat?.run {
					openProfile(user!!.id)
				}
			})
		} else {
			// bind only the blurred images of model_get_user
			try {
				// chat is not yet allowed to be seen
				var pictureUrl = chat!!
					.user!!
					.picture_blurred!!
				// An empty blurred picture falls back to the default profile image path.
				if (pictureUrl.isEmpty()) pictureUrl = "images/profilepic.jpg"
				appBarBinding.profileIv.load(BaseUrlProvider.parseUrl(pictureUrl))
				appBarBinding.lockBgIv.visibility = View.VISIBLE
				appBarBinding.lockIv.visibility = View.VISIBLE
				// Only the initial is shown, e.g. a name starting with K shows "K.". A null or
				// empty name shows "?".
				if (name != null && name.isNotEmpty()) {
					appBarBinding.partnerTv.text = "${name.first()}."
				} else {
					appBarBinding.partnerTv.text = "?"
				}
				updateStatusText()
			} catch (e: NullPointerException) {
				Logger.report(null, e)
			}
		}
		appBarBinding.button.setOnClickListener(DebouncedClickListener2 { v ->
			// isValid is false both when realmChat is null and when the chat was deleted from
			// Realm.
			if (!RealmObject.isValid(realmChat)) {
				// the chat no longer exists in realm
				this@ChatActivity.finish()
			} else {
				val activity = this@ChatActivity
				val menu = PopupMenu(activity, v)
				val string1: CharSequence
				val string2: CharSequence
				if (isRevealedChat) {
					val string0 = v.context.resources.getString(
						R.string.activity_conversation_menu_showprofile,
						name
					)
					menu.menuInflater.inflate(R.menu.menu_activity_chat_is_revealed, menu.menu)
					// update the profile menu title
					menu.menu.getItem(0)
						.title = string0
					string1 = v.context.resources.getString(
						R.string.misc_block_user,
						name
					)
					string2 = v.context.resources.getString(
						R.string.misc_report_user,
						name
					)
				} else {
					// inflate the non revealed menu
					menu.menuInflater.inflate(R.menu.menu_activity_chat_is_not_revealed, menu.menu)
					string1 = v.context.resources.getText(
						R.string.activity_conversation_menu_block
					)
					string2 = v.context.resources.getText(
						R.string.activity_conversation_menu_report
					)
				}
				// Items are addressed from the end, so both menu resources must end with report,
				// block and delete, in that order.
				menu.menu.getItem(
					menu.menu.size() - 3
				)
					.title = string2
				menu.menu.getItem(
					menu.menu.size() - 2
				)
					.title = string1
				val delString = v.context.resources.getString(
					R.string.activity_conversation_menu_deleteconversation
				)
				menu.menu.getItem(
					menu.menu.size() - 1
				)
					.title = delString
				// The last item deletes and the second-to-last blocks. Item 0 opens the profile
				// only in a revealed chat.
				menu.setOnMenuItemClickListener { item ->
					val items = menu.menu
					when (item) {
						items.getItem(items.size() - 1) -> activity.lifecycleScope.launch(backgroundContext) { deleteChat() }
						items.getItem(items.size() - 2) -> showBlockDialog(false)
						items.getItem(items.size() - 3) -> chat?.user?.let { ReportDialogs.showReportUserDialog(activity, it.id, name, reportListener) }
						else -> if (isRevealedChat && item == items.getItem(0)) {
							chat?.user?.let { openProfile(it.id) }
						}
					}
					true
				}
				menu.show()
			}
		})
	}

	/**
	 * @return whether the identity of the other user may be shown
	 */
	val isRevealedChat: Boolean get() {
		if (chat == null) return false
		// always seen if the current user is the person who sent the flirt
		return if (isCurrentUser || identityRevealed) true else chat!!.type != "lantaria_sent"
	}

	/**
	 * After the report succeeds, confirming the dialog offers to block the same user.
	 */
	private class ReportSuccessDialogAction(
		/**
		 * call back after confirming report success dialog
		 */
		private val activity: ChatActivity,
    ) : () -> Unit {
		override fun invoke() {
			activity.showBlockDialog(true)
		}
	}

	/**
	 * Updates the user status text based on the current user status.
	 */
	fun updateStatusText() {
		// Any status other than these three leaves the view as it is.
		when (userStatus) {
			"typing" -> {
				appBarBinding.userStatusTv.visibility = View.VISIBLE
				appBarBinding.userStatusTv.setText(R.string.activity_conversation_userTyping)
			}
			"online" -> {
				appBarBinding.userStatusTv.visibility = View.VISIBLE
				appBarBinding.userStatusTv.setText(R.string.activity_conversation_userOnline)
			}
			"offline" -> {
				appBarBinding.userStatusTv.visibility = View.GONE
				appBarBinding.userStatusTv.text = ""
			}
		}
	}

	/**
	 * Opens a profile with the given ID.
	 */
	fun openProfile(profileId: Int) {
		if (chat == null) return
		chat!!.save()
		// store cache key as extra in intent
		val memCachekey = (appBarBinding.profileIv.result as? SuccessResult)?.memoryCacheKey
		val profileIntent = Intent(this, OtherProfileActivity::class.java)
		profileIntent.putExtra("profile_id", profileId)
		profileIntent.putExtra("from", "Chat")
		profileIntent.putExtra("source", "chat")
		profileIntent.putExtra("memCacheKey", memCachekey)
		// Only the chat id is passed, not the model.
		profileIntent.putExtra("model_get_chat", chat!!.id)
		startActivity(profileIntent)
	}

	/**
	 * sends a report using the current user instance and the other user
	 */
	private inner class ReportUserTask(
		private val userId: Int,
		private val reasonId: Int,
		private val reportText: String,
    ) {

		suspend fun run() {
			// first check for connectivity
			if (!PriceFormatter.instance.isNetworkConnected()) {
				withContext(Dispatchers.Main.immediate) {
					makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_error_connectivity_none)).show()
				}
				return
			}
			// make the network request
			val report = JSONObject()
				.put("reportprofile", JSONObject()
							.put("user_id", userId)
							.put("reason_id", reasonId)
							.put("text", reportText)
							.put("block", false)
				).toString()
			val jsonObject = JSONObject(report)
			val body = jsonObject.toString().toRequestBody(MyRetrofit.jsonMediaType)
			val serverResponse = MyRetrofit.api.reportProfile(body)
			try {
				// the model is read from the error body if the server returned one
				val modelSuccess: ModelSuccess = serverResponse.body() ?: try {
					checkNotNull(Utils.gson.fromJson(serverResponse.errorBody()?.string(), ModelSuccess::class.java))
				} catch (e: Throwable) {
					val errorText = try {
						serverResponse.errorBody()?.let { "$serverResponse, ${it.string()}" } ?: serverResponse.toString()
					} catch (e2: Throwable) {
						throw IllegalStateException("couldn't read error from response:$serverResponse", e2)
					}
					throw IllegalStateException(errorText, e)
				}
				val (isSuccess, message) = modelSuccess
				// Both the HTTP status and the model's own flag must report success. Otherwise the
				// server's message is shown.
				if (serverResponse.isSuccessful && isSuccess) {
					// report was successful
					val successMessage = this@ChatActivity.resources.getStringArray(
						R.array.stream_report_user_success
					)
					val sex = chat!!.user!!.sex
					val dialogSubtext = successMessage.bySex(sex, chat!!.user!!.name)
					ReportDialogs.showMessageDialog(
						this@ChatActivity,
						dialogSubtext,
						ReportSuccessDialogAction(this@ChatActivity)
					)
				} else {
					// there is server or misc error
					withContext(Dispatchers.Main.immediate) {
						makeToast(Toast.LENGTH_SHORT, message).show()
					}
				}
			} catch (e: Exception) {
				Logger.report(null, e)
				// there is an error parsing returned body or some other exception
				withContext(Dispatchers.Main.immediate) {
					makeToast(Toast.LENGTH_SHORT, appContext().resources.getText(R.string.misc_error_connectivity_misc)).show()
				}
			}
		}
	}

	val reportListener: DialogFragmentReportUser.Listener = object : DialogFragmentReportUser.Listener() {
		override fun onReportSubmitted(userId: Int, reasonId: Int, reportText: String) {
			lifecycleScope.launch(backgroundContext) { ReportUserTask(userId, reasonId, reportText).run() }
        }
    }
	public class ChatStarter {
		companion object {
			/**
			 * Launch the [ChatActivity] to start a conversation.
			 *
			 * @param activity  to launch from
			 * @param userId id of the conversation match
			 */
			fun startChat(activity: FragmentActivity, userId: Int) {
				val intent = Intent(activity, ChatActivity::class.java)
				// The given user id is sent as the chat id. other_user_id and chatseen are left to
				// their defaults in onCreate.
				intent.putExtra("chat_id", userId)
				intent.putExtra("is_current_user", false)
				activity.startActivity(intent)
			}
		}
	}
}
