package de.tallator.bibflirt.more

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.firebase.MyFirebaseMessagingService
import de.tallator.bibflirt.deviceWithoutCustomTabs
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pusher.AppConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Jobs of a signed-in user outside the main screens: feedback, push messages, device registration. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun sendFeedback() {
        signIn()
        val activity = launch<FeedbackActivity>(Intent(app, FeedbackActivity::class.java))
        val send = activity.binding.toolbar.menu.getItem(0)
        assertFalse("empty feedback can't be sent", send.isEnabled)
        val text = "Nice app ${System.nanoTime()}"
        activity.findViewById<EditText>(R.id.messageEt).setText(text)
        assertTrue(send.isEnabled)
        activity.binding.toolbar.menu.performIdentifierAction(send.itemId, 0)
        waitUntil("the feedback stored") { get("standin/feedback").contains(text) }
        waitUntil("the screen closed") { activity.isFinishing }
    }

    @Test
    fun turnedFeedbackScreenSendsOnlyTheTypedFeedback() {
        signIn()
        val before = JsonParser.parseString(get("standin/feedback")).asJsonArray.size()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup()
        screen.recreate()                                                   // the phone is turned
        val activity = screen.get()
        val text = "Turned ${System.nanoTime()}"
        activity.findViewById<EditText>(R.id.messageEt).setText(text)
        activity.binding.toolbar.menu.performIdentifierAction(activity.binding.toolbar.menu.getItem(0).itemId, 0)
        waitUntil("the feedback stored") { get("standin/feedback").contains(text) }
        Thread.sleep(300)
        assertEquals(1, JsonParser.parseString(get("standin/feedback")).asJsonArray.size() - before)
    }

    @Test
    fun pushMessagePostsNotificationAndAcks() {
        signIn()
        val psId = "ps${System.nanoTime()}"
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage.Builder("x").addData("title", "Hello").addData("body", "You have a message")
            .addData("redirect", "chat").addData("ps_id", psId).build()
        // FCM delivers on a background thread, not the main one
        val delivery = Thread { service.onMessageReceived(message) }.apply { start() }
        waitUntil("the message handled") { !delivery.isAlive }
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil("the notification") { nm.allNotifications.isNotEmpty() }
        val n = nm.allNotifications.last()
        assertEquals("Hello", shadowOf(n).contentTitle.toString())
        assertEquals("chat", shadowOf(n.contentIntent).savedIntent.getStringExtra("redirect"))
        waitUntil("the ack") { get("standin/acks").contains(psId) }
        deviceWithoutCustomTabs()
        launch<android.app.Activity>(shadowOf(n.contentIntent).savedIntent)     // the tap on it
        waitUntil("the opened ack") { get("standin/acks").contains("opened") }
    }

    @Test
    fun newTokenRegistersTheDevice() {
        val token = signIn()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        waitUntil("the device registered") { get("standin/device?access_token=$token").contains("fcm-token-1") }
    }

    /** Registers an account on the backend and stores its session as the app's login does; returns the access token. */
    private fun signIn(): String {
        val client = post("oauth/v2/token", "grant_type=client_credentials&client_id=t&client_secret=t")
        val email = "u${System.nanoTime()}@example.com"
        post("register?access_token=" + JsonParser.parseString(client).asJsonObject["access_token"].asString,
            """{"fos_user_registration_form":{"email":"$email","plainPassword":"secret1","firstname":"Ann","gender":"female","birthday":"1990-01-01"}}""",
            "application/json")
        val json = JsonParser.parseString(post("oauth/v2/token",
            "grant_type=password&client_id=t&client_secret=t&username=${URLEncoder.encode(email, "UTF-8")}&password=secret1")).asJsonObject
        json.addProperty("created_at", System.currentTimeMillis() / 1000)
        AppConfig.getForAll().edit { putString("accesstoken", json.toString()); putBoolean("LOGGEDINUSER", true) }
        return json["access_token"].asString
    }

    private fun get(path: String) = (URL(StandIns.baseUrl.trimEnd('/') + "/api2/" + path).openConnection() as HttpURLConnection)
        .inputStream.bufferedReader().readText()

    private fun post(path: String, body: String, type: String = "application/x-www-form-urlencoded"): String {
        val c = URL(StandIns.baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", type)
        c.outputStream.use { it.write(body.toByteArray()) }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }
}
