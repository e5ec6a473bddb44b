package de.tallator.bibflirt.discovery

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonParser
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import de.tallator.bibflirt.ui.main.MainActivity
import api.Subscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.UUID

/** Discovery jobs: the people stream, winks, profiles and notes of a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryJobsTest {

    private val me = Account("Anna", "female")
    private val other = Account("Bernd", "male")

    /** Anna logged in, after Bernd's tracked position crossed hers; returns MainActivity. */
    private fun crossedAndLoggedIn(): Activity {
        me.track(52.52, 13.405)
        other.track(52.52, 13.405)
        return logIn(me)
    }

    /** The stream cell (a RecyclerView item) that shows [name]. */
    private fun cell(main: Activity, name: String): View {
        var found: View? = null
        waitUntil("$name in the people stream", 20_000) {
            found = items(main.window.decorView).firstOrNull { texts(it).any { t -> t.contains(name) } }
            found != null
        }
        return found!!
    }

    private fun items(v: View): List<View> = when (v) {
        is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }
        is ViewGroup -> (0 until v.childCount).flatMap { items(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** A second passes, as between a user's taps (the app's click gate reopens after 200 ms). */
    private fun userPause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun browsePeopleCrossed() {
        val main = crossedAndLoggedIn()
        assertTrue(cell(main, "Bernd").isShown)
    }

    /** Location settings accepted on the main screen: it looks up the location and keeps it (UpdateLocationJob). */
    @Test
    fun locationKeptAfterSettingsAccepted() {
        val main = crossedAndLoggedIn()
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 48.137; longitude = 11.575; time = System.currentTimeMillis() })
        shadowOf(main).callOnActivityResult(34824, Activity.RESULT_OK, null)
        waitUntil("the location kept") { Subscription.getUserPrefs().getFloat("last_latitude", 0f) == 48.137f }
        assertEquals(11.575, (main as MainActivity).lastLocation!!.longitude, 1e-6)
    }

    /** Logs in through the welcome screen's e-mail login and follows the screens to MainActivity. */
    private fun logIn(a: Account): Activity {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val welcome = launchApp()
        welcome.findViewById<View>(R.id.loginaBtnLogin).performClick()
        val login: Activity = launch(waitForStarted(welcome))
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<TextInputEditText>(R.id.emailEt).setText(a.email)
        login.findViewById<TextInputEditText>(R.id.passwordEt).setText(PASSWORD)
        login.findViewById<View>(R.id.loginBtn).performClick()
        var current: Activity = login
        while (current.javaClass.simpleName != "MainActivity") {
            current = launch(waitForStarted(current, 20_000))
            println("login flow: ${current.javaClass.simpleName}")
        }
        userPause()
        val again = shadowOf(current).nextStartedActivity
        if (again?.component?.className == current.javaClass.name) current = launch(again)
        return current
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** An account registered on the backend stand-in through its HTTP API, complete and with a picture. */
    class Account(val name: String, gender: String) {
        val email = "${name.lowercase()}-${UUID.randomUUID()}@example.org"
        val token: String
        val id: Int
        init {
            val client = call("POST", "oauth/v2/token", "client_id=t&client_secret=t&grant_type=client_credentials", null)
            id = json(call("POST", "api2/register", """{"fos_user_registration_form":{"email":"$email","plainPassword":"$PASSWORD",
                "firstname":"$name","gender":"$gender","birthday":"1995-05-05","residence":1}}""", json(client)["access_token"].asString))["id"].asInt
            token = json(call("POST", "oauth/v2/token", "client_id=t&client_secret=t&grant_type=password&username=" +
                URLEncoder.encode(email, "UTF-8") + "&password=$PASSWORD", null))["access_token"].asString
            val boundary = "b0undary"
            call("POST", "api2/profilepicture", "--$boundary\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"p.jpg\"\r\n" +
                "Content-Type: image/jpeg\r\n\r\n" + "\u00ff\u00d8\u00ff\u00d9" + "\r\n--$boundary--\r\n", token,
                "multipart/form-data; boundary=$boundary")
        }

        fun track(lat: Double, lng: Double) {
            call("POST", "api2/tracking", """[{"coordinates":{"latitude":$lat,"longitude":$lng}}]""", token)
        }

        companion object {
            private fun json(s: String) = JsonParser.parseString(s).asJsonObject
            fun call(method: String, path: String, body: String, token: String?, type: String? = null): String {
                val c = URL(StandIns.baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
                c.requestMethod = method
                if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
                c.setRequestProperty("Content-Type", type ?: if (body.startsWith("{") || body.startsWith("[")) "application/json" else "application/x-www-form-urlencoded")
                c.doOutput = true
                c.outputStream.use { it.write(body.toByteArray(Charsets.ISO_8859_1)) }
                val code = c.responseCode
                val text = (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
                assertTrue("$method $path: $code $text", code < 300)
                return text
            }
        }
    }

    companion object { const val PASSWORD = "secret123" }
}
