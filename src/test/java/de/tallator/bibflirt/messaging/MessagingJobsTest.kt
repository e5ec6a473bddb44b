package de.tallator.bibflirt.messaging

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 27-30 of shared/JOBS.md (first direct message, chat list, chat, realtime, visitors). */
@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {

    /** An account on the backend stand-in, made through its HTTP API. */
    class Account(val email: String, val id: Int, val token: String) {
        fun call(method: String, path: String, json: String? = null): JsonObject {
            val url = StandIns.baseUrl + path + (if ('?' in path) "&" else "?") + "access_token=" + token
            val body = json?.toRequestBody("application/json".toMediaType())
            val response = http.newCall(Request.Builder().url(url).method(method, body).build()).execute()
            val text = response.body!!.string()
            return if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
        }
    }

    private fun account(name: String): Account {
        val email = "$name${System.nanoTime()}@example.org"
        fun token(vararg form: Pair<String, String>): String {
            val body = FormBody.Builder().apply {
                add("client_id", "test"); add("client_secret", "test")
                form.forEach { add(it.first, it.second) }
            }.build()
            val text = http.newCall(Request.Builder().url(StandIns.baseUrl + "oauth/v2/token").post(body).build()).execute().body!!.string()
            return JsonParser.parseString(text).asJsonObject["access_token"].asString
        }
        val client = token("grant_type" to "client_credentials")
        val form = """{"fos_user_registration_form":{"email":"$email","firstname":"$name","gender":"female",
            "plainPassword":{"first":"secret1","second":"secret1"},"birthday":"1995-05-05","residence":1}}"""
        val id = Account(email, 0, client).call("POST", "api2/register", form)["id"].asInt
        val account = Account(email, id, token("grant_type" to "password", "username" to email, "password" to "secret1"))
        val picture = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("picture", "file.jpg", ByteArray(100) { 1 }.toRequestBody("image/jpeg".toMediaType())).build()
        http.newCall(Request.Builder().url(StandIns.baseUrl + "api2/profilepicture?access_token=" + account.token).post(picture).build()).execute().close()
        account.call("POST", "api2/profile", """{"interestedin":"both"}""")
        return account
    }

    /** Logs [a] in through the welcome screen's e-mail login; returns the MainActivity the gates lead to. */
    private fun logIn(a: Account): MainActivity {
        val welcome = launchApp()
        welcome.findViewById<android.view.View>(R.id.loginaBtnLogin).performClick()
        val login = launch<Activity>(waitForStarted(welcome))
        login.findViewById<EditText>(R.id.emailEt).setText(a.email)
        login.findViewById<EditText>(R.id.passwordEt).setText("secret1")
        login.findViewById<android.view.View>(R.id.loginBtn).performClick()
        val gps = launch<Activity>(waitForStarted(login, 30_000))       // first login: the GPS screen
        gps.findViewById<android.view.View>(R.id.laterBtn).performClick()
        return launch(waitForStarted(gps))
    }

    private fun chatsOf(a: Account) = a.call("GET", "api3/chats")

    @Test
    fun firstDirectMessageCreatesTheChatOnBothSides() {
        val a = account("Anna"); val b = account("Bea")
        val main = logIn(a)
        val dm = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java)
            .putExtra("extra_user_id", b.id).putExtra("from_redirect", true))
        waitUntil("the profile") { dm.findViewById<android.widget.TextView>(R.id.userInfoTv).text.isNotEmpty() }
        dm.findViewById<EditText>(R.id.editText).setText("Hi Bea")
        dm.findViewById<android.view.View>(R.id.sendBtn).performClick()
        waitUntil("the chat on B's side") { chatsOf(b).toString().contains("Anna") }
        assertTrue(chatsOf(a).toString().contains("Bea"))

        val again = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java).putExtra("extra_user_id", b.id))
        waitUntil("the profile") { again.findViewById<android.widget.TextView>(R.id.text).text.isNotEmpty() }
        again.findViewById<EditText>(R.id.editText).setText("Hi again")
        again.findViewById<android.view.View>(R.id.sendBtn).performClick()
        assertEquals(ChatActivity::class.java.name, waitForStarted(again).component!!.className)
    }

    companion object {
        val http = OkHttpClient()
    }
}
