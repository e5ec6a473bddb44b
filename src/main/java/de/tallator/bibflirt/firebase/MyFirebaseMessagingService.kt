/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. onMessageReceived reads the data
 * payload, acknowledges pushes that carry ps_id, and refreshes counters when a resetType arrives.
 * Then, only for a logged-in user whose Pusher socket is not connected, it loads stream items for
 * stream- redirects, shows a notification with an optional picture and a redirect intent, or adds
 * a silent badge count. applyStreamUpdate runs ItemSyncTransaction on pushed stream data, counts
 * items newer than the sort indices kept in user preferences, and turns those counts into the
 * notification text and launcher badge. The launcher chat badge is the stored unread_chats_badge
 * plus the two counts saved by applyStreamUpdate, with zero shown as 1 and values above 30 shown
 * as 30.
 */
package de.tallator.bibflirt.firebase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent


import app.firebase.FetchCountersErrorCoroutine
import app.firebase.FirebaseUtils
import app.firebase.HiltMessagingService
import app.firebase.ItemSyncTransaction
import app.firebase.loadStreamItems
import app.firebase.PushAckSender
import app.firebase.ResetCountersCoroutine

import app.core.PriceFormatter
import app.core.AppScope
import app.core.NotificationHelper
import app.core.RealmHolder

import api.PusherState
import api.Subscription

import launcher.LauncherBadge

import counters.CountersRepositoryImpl

import com.google.firebase.messaging.RemoteMessage

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.executeBlocking
import coil.request.ImageRequest

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

class MyFirebaseMessagingService : HiltMessagingService() {
    private val scopeInitializer by lazy { SupervisorJob() }
    private val scope by lazy { CoroutineScope(Dispatchers.IO + scopeInitializer) }
    /**
     * Created on first use, which happens only when a counter reset push arrives for a logged-in
     * user.
     */
    private val repository by lazy { CountersRepositoryImpl() }
    /**
     * Loaded from preferences at the start of applyStreamUpdate and written back after
     * ItemSyncTransaction, which is given this service, has run.
     */
    @JvmField
    var oldestSortIndex = 0L

    @Inject
    lateinit var profile: ModelProfile

    @Inject
    lateinit var config: ModelConfig

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("From: %s", message.from)

        // The String entries of the message; reserved "google." and "gcm." keys, from,
        // message_type and collapse_key are left out (RemoteMessage.getData).
        val rawDataPayload = message.data.toMutableMap()

        if (!rawDataPayload.isEmpty()) {
            Timber.d("Message data payload: %s", rawDataPayload as Any)
        }

        if (message.notification != null) {
            Timber.d("Message Notification Body: %s", message.notification?.body)
        }

        // A push with only a notification block and no data entries does nothing more than log.
        if (rawDataPayload.isEmpty()) {
            return
        }

        // Each missing text key becomes an empty string, except ps_id and ps_channel, which stay
        // null so the later checks can tell them apart.
        val title = rawDataPayload.get("title") as String? ?: ""
        val message = rawDataPayload.get("body") as String? ?: ""
        val redirect = rawDataPayload.get("redirect") as String? ?: ""
        val psId = rawDataPayload["ps_id"] as String?
        val psChannel = rawDataPayload["ps_channel"] as String?
        val imageUrl = rawDataPayload["ps_pic"] as String? ?: ""
        val resetType = rawDataPayload["resetType"] as String? ?: ""

        val badgeString = rawDataPayload["badge"] as String? ?: "0"
        // Integer.parseInt throws NumberFormatException for any badge value that is not a decimal
        // integer, which ends this method before the notification is built.
        val badge = Integer.parseInt(badgeString)

        Timber.d(
            "onMessageReceived %s - %s - %s - %s - %s - %s",
            title,
            message,
            redirect,
            psId,
            imageUrl,
            badge
        )

        val userPrefs = Subscription.userPrefs

        // Acknowledge receipt when the push carries an id.
        if (!psId.isNullOrEmpty()) {
            // Runs on the application-wide scope so the acknowledgement is not tied to this
            // service's lifetime.
            AppScope.scope.launch(Dispatchers.IO) {
                PushAckSender(psId, "{\"action\":\"received\"}").send()
            }
        }

        if (resetType.isNotBlank() && Subscription.appPrefs.getBoolean("LOGGEDINUSER", false)) {
            // Runs before the socket and login check below, so counters are reset even when no
            // notification is shown; each emitted value is reset and a flow error goes to
            // FetchCountersErrorCoroutine.
            repository.fetchAndGetCounters()
                .onEach { ResetCountersCoroutine(resetType, this@MyFirebaseMessagingService).resetCounters(it) }
                .catch { FetchCountersErrorCoroutine(it)() }
                .launchIn(AppScope.scope)
        }

        val pusherState = PusherState
        val client = pusherState.pusherClient

        // && binds tighter than ||, so this returns either when the client exists and is connected
        // or when the user is not logged in.
        if (client != null && client.connection.state == com.pusher.client.connection.ConnectionState.CONNECTED || !Subscription.appPrefs.getBoolean("LOGGEDINUSER", false)) {
            // Nothing to show while the socket is connected or no user is logged in.
            return
        }

        // An empty body with a positive badge only updates the badge counts; an empty body with a
        // zero badge does nothing.
        if (message.isNotEmpty()) {
            if (redirect.startsWith("stream-")) {
                // Drop the stored stream urls before loading, so they are gone whether or not loading succeeds.
                val userPrefsEditor = userPrefs.edit()
                userPrefsEditor.remove("newer_stream_items_url")
                userPrefsEditor.remove("older_stream_items_url")
                userPrefsEditor.apply()

                // The map passed on is the same mutable copy read above, so any later change to it
                // by the stream code changes this payload.
                AppScope.scope.launch(Dispatchers.Main.immediate) {
                    loadStreamItems(
                        this@MyFirebaseMessagingService,
                        this@MyFirebaseMessagingService,
                        rawDataPayload,
                        redirect
                    )
                }
            } else {
                try {
                    // Flags the chat list to reload its data.
                    ChatsFragment.needsRefresh = true
                } catch (e: Exception) {
                    // Not a problem
                }

                // Loads the picture synchronously on the calling thread; an empty url, a load
                // failure or a missing drawable all give null, and the notification is then shown
                // without a picture.
                val bitmap = try {
                    val imageLoader = Coil.imageLoader(this)
                    val requestBuilder = ImageRequest.Builder(this)
                    requestBuilder.data(imageUrl)
                    val drawable = imageLoader.executeBlocking(requestBuilder.build()).drawable

                    if (drawable != null)
                        drawable.toBitmap()
                    else
                        null
                } catch (e: Exception) {
                    null
                }

                val notificationConfig = config
                Timber.d("%s ::: %s ::: %s", title, message, redirect)
                var intent: Intent = PriceFormatter.instance.getIntentForRedirect(redirect)

                // Keeps everything up to and including the last slash, so "chat/123" is passed on
                // as "chat/" while "chat" is passed on unchanged.
                if (redirect.contains("/")) {
                    val actualRedirect: String =
                        redirect.substring(
                            0,
                            redirect.lastIndexOf("/") + 1
                        )
                    intent.putExtra("redirect", actualRedirect)
                } else {
                    intent.putExtra("redirect", redirect)
                }

                // An exact "chat" redirect only refreshes the launcher badge from the stored
                // count; it cannot also match the "chat/" prefix branch below.
                if (redirect == "chat") {
                    val discoveryPrefs = try {
                        DiscoveryPrefsStore.getInstance()
                    } catch (e: Exception) {
                        null
                    }
                    if (discoveryPrefs != null) {
                        // The stream counts that applyStreamUpdate saved into schemaVersion and
                        // pageIndex are added to the unread chat count. For example, 2 chats, 3
                        // notes and 1 person give 6.
                        val unreadChatsBadge = Subscription.userPrefs.getInt(
                            "unread_chats_badge",
                            0
                        ) + discoveryPrefs.schemaVersion + discoveryPrefs.pageIndex
                        // A total of 0 still shows 1 so the launcher keeps a mark, and a total of
                        // 45 shows 30.
                        LauncherBadge.update(minOf(if (unreadChatsBadge == 0) 1 else unreadChatsBadge, 30), this)
                    }
                }

                if (redirect.startsWith("chat/")) {
                    intent.putExtra("is_from_notificaon", true)
                    // Here the push's badge replaces the stored count, while a silent push below
                    // adds to it; the value is read back at once because apply updates the
                    // in-memory preferences before writing to disk.
                    Subscription.userPrefs.edit().putInt("unread_chats_badge", badge)
                        .apply()
                    val discoveryPrefs = try {
                        DiscoveryPrefsStore.getInstance()
                    } catch (e: Exception) {
                        null
                    }
                    if (discoveryPrefs != null) {
                        val unreadChatsBadge = Subscription.userPrefs.getInt(
                            "unread_chats_badge",
                            0
                        ) + discoveryPrefs.schemaVersion + discoveryPrefs.pageIndex
                        LauncherBadge.update(minOf(if (unreadChatsBadge == 0) 1 else unreadChatsBadge, 30), this)
                    }
                }

                intent.putExtra("ps_id", psId)

                //pending intent to start the app when clicking on the notification
                val pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val notificationHelper = NotificationHelper()
                // The ps_channel value picks the notification channel when present; otherwise the
                // helper's default channel is used.
                val builder: NotificationCompat.Builder = if (psChannel != null) {
                    notificationHelper.buildNotification(
                        config = notificationConfig,
                        channelId = psChannel,
                        title = title,
                        text = message
                    ).apply {
                        setContentIntent(pendingIntent)
                    }
                } else {
                    notificationHelper.buildNotification(
                        config = notificationConfig,
                        title = title,
                        text = message
                    ).apply {
                        setContentIntent(pendingIntent)
                    }
                }

                // The same bitmap serves as the large icon and as the expanded big picture.
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap)
                    val pictureStyle = NotificationCompat.BigPictureStyle()
                    pictureStyle.bigPicture(bitmap)
                    builder.setStyle(pictureStyle)
                }

                notificationHelper.showNotification(9223, builder)
            }

        } else if (badge > 0) {
            // Silent pushes accumulate: a stored 2 and a badge of 3 give 5.
            val unreadChatsBadge =
                Subscription.userPrefs.getInt("unread_chats_badge", 0) + badge
            val editor = userPrefs.edit()
            editor.putInt("unread_chats_badge", unreadChatsBadge)
            editor.apply()

            val discoveryPrefs = try {
                DiscoveryPrefsStore.getInstance()
            } catch (e: Exception) {
                // If the discovery store cannot be read, the new chat count is still saved but the
                // launcher badge is left unchanged.
                return
            }
            val unreadChatsBadge2 = Subscription.userPrefs.getInt(
                "unread_chats_badge",
                0
            ) + discoveryPrefs.schemaVersion + discoveryPrefs.pageIndex
            LauncherBadge.update(minOf(if (unreadChatsBadge2 == 0) 1 else unreadChatsBadge2, 30), this)
        }

    }

    override fun onNewToken(token: String) {
        Timber.d("firebase token: %s", token)
        // The token is stored locally before it is sent for registration.
        FirebaseUtils.saveToken(token)
        FirebaseUtils.sendRegistration(token)
    }

    internal fun applyStreamUpdate(
        context: Context,
        modelHyperStream: ModelHyperStream,
        rawDataPayload: MutableMap<String, String>,
        redirect: String
    ) {
        val discoveryPrefs = DiscoveryPrefsStore.getInstance()
        val realm = RealmHolder.realm
        val userPrefs = Subscription.userPrefs
        // Throws before anything is written if the stream has no data.
        val stream_data = modelHyperStream.data!!

        oldestSortIndex = userPrefs.getLong("oldest_sort_index", Long.MAX_VALUE)

        val newerStreamItemsUrl = modelHyperStream.newer
        val olderStreamItemsUrl = modelHyperStream.older

        // Both newest indices are read before the transaction, so the counts below measure only
        // items newer than those seen before this push.
        val newestPeopleSortIndex = userPrefs.getLong(
            "newest_people_sort_index",
            Long.MIN_VALUE
        )

        val newestNotesSortIndex = userPrefs.getLong(
            "newest_notes_sort_index",
            Long.MIN_VALUE
        )

        realm.executeTransaction(ItemSyncTransaction(stream_data, this@MyFirebaseMessagingService, realm))

        Timber.d("aloha: %s, %s", newerStreamItemsUrl, olderStreamItemsUrl)

        val editor = userPrefs.edit()

        // RealmQuery conditions change the query in place, so the greaterThan condition added
        // further down narrows this same people query.
        val realmQuery =
            realm.where(ModelHyperItemBase::class.java)
        realmQuery.equalTo("type", "djv")
        // Only djv items with age between discoveryPrefs.minAge and discoveryPrefs.maxDistance are
        // counted as people.
        realmQuery.between(
            "age", discoveryPrefs.minAge,
            discoveryPrefs.maxDistance
        )
        // Women-only interest is not a case here: if interestedInWomen is false, only male items
        // count, whatever interestedInMen is. Otherwise, if interestedInMen is false, only female
        // items count. When both are true, no gender filter is added.
        if (!discoveryPrefs.interestedInWomen) {
            realmQuery.equalTo("gender", "male")
        } else if (!discoveryPrefs.interestedInMen) {
            realmQuery.equalTo("gender", "female")
        }
        // The result is null when no item matches, and the stored index is then left as it was.
        val newestPeople = realmQuery.max("sort_index")
        if (newestPeople != null) {
            editor.putLong("newest_people_sort_index", newestPeople as Long)
        }

        val otherRealmQuery =
            realm.where(ModelHyperItemBase::class.java)
        otherRealmQuery.equalTo("type", "flirt")
        if (!discoveryPrefs.lookingForWomen) {
            otherRealmQuery.equalTo("gender", "male")
        } else if (!discoveryPrefs.lookingForMen) {
            otherRealmQuery.equalTo("gender", "female")
        }
        val newestNotes = otherRealmQuery.max("sort_index")
        if (newestNotes != null) {
            editor.putLong("newest_notes_sort_index", newestNotes as Long)
        }

        editor.putLong("oldest_sort_index", oldestSortIndex)
        editor.putString("newer_stream_items_url", newerStreamItemsUrl)
        editor.putString("older_stream_items_url", olderStreamItemsUrl)

        // Here we relate the redirect with these values so we know what will be the additional items
        // in the stream if this push notification is received.
        var text: String? = null

        // With a stored newest index of 100 and matching items at 101 and 105, peopleCount is 2.
        realmQuery.greaterThan("sort_index", newestPeopleSortIndex)
        val peopleCount = realmQuery.count().toInt()
        otherRealmQuery.greaterThan("sort_index", newestNotesSortIndex)
        val notesCount = otherRealmQuery.count().toInt()

        val count = peopleCount + notesCount

        // notesCount goes into schemaVersion and peopleCount into pageIndex; onMessageReceived
        // adds both to the chat badge.
        discoveryPrefs.schemaVersion = notesCount
        discoveryPrefs.pageIndex = peopleCount

        // Saved before the redirect is checked, so an unknown redirect still keeps these counts
        // and the Realm changes, though none of the preference edits.
        DiscoveryPrefsStore.save(discoveryPrefs)

        when (redirect) {
            "stream-people" -> {
                if (peopleCount > 0) {
                    text = peopleCount.let {
                        // The count chooses the plural form and also fills the message, so 1 gives
                        // the singular text.
                        resources.getQuantityString(
                            R.plurals.stream_push_people_msg,
                            it,
                            peopleCount
                        )
                    }
                }

                // Written after the new maximum in the same editor, so the people index stays at
                // its old value and later pushes count these items again.
                editor.putLong("newest_people_sort_index", newestPeopleSortIndex)
            }
            "stream-flirts" -> {
                if (notesCount > 0) {
                    text = notesCount.let {
                        resources.getQuantityString(
                            R.plurals.stream_push_love_notes_msg,
                            it,
                            notesCount
                        )
                    }
                }

                // Likewise, this keeps the notes index at its old value for a flirts push.
                editor.putLong("newest_notes_sort_index", newestNotesSortIndex)
            }
            "stream-general" -> {
                // Only the general stream advances both newest indices to the current maxima.
                if (count > 0) {
                    text = count.let {
                        resources.getQuantityString(
                            R.plurals.stream_push_general_msg,
                            it,
                            count
                        )
                    }
                }
            }
            else -> {
                Timber.w("redirect: %s is wrong!", redirect as Any)
                // Returns before apply, so the urls, indices and oldestSortIndex put into the
                // editor are dropped.
                return
            }
        }

        editor.apply()

        run {
            if (text != null) {
                // The caller's payload body is replaced with the counted message.
                rawDataPayload["body"] = text
                // The badge uses the combined count even for a people or flirts redirect. For
                // example, 3 people and 2 notes on stream-people give a people text and a badge of
                // 5, and a total of 30 or more leaves the badge unchanged.
                if ((peopleCount + notesCount) < 30) {
                    LauncherBadge.update(count, context)
                }
            } else {
                // No new items for the chosen stream clears the launcher badge.
                LauncherBadge.update(0, context)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutine started in this service's own scope; work launched on AppScope
        // keeps running.
        scope.cancel()
    }
}
