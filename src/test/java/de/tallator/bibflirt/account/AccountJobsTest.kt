package de.tallator.bibflirt.account

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import de.tallator.bibflirt.ui.login.LoginOtherActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import api.Subscription
import java.net.HttpURLConnection
import java.net.URL
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** The account jobs (shared/JOBS.md): log in, register, restore session, password reset, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private fun call(method: String, path: String, body: String, token: String? = null, json: Boolean = false): JSONObject {
        val c = URL(StandIns.baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.setRequestProperty("Content-Type", if (json) "application/json" else "application/x-www-form-urlencoded")
        if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write(body.toByteArray()) }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /** Creates an account through the backend's own registration API. */
    private fun createAccount(email: String, password: String) {
        val client = call("POST", "oauth/v2/token", "client_id=test&client_secret=test&grant_type=client_credentials")
            .getString("access_token")
        val form = JSONObject().put("email", email).put("plainPassword", password).put("firstname", "Anna")
            .put("gender", "female").put("birthday", "1990-01-01")
        val r = call("POST", "api2/register", JSONObject().put("fos_user_registration_form", form).toString(), client, json = true)
        assertTrue(r.toString(), r.getBoolean("success"))
    }

    /** A tap a moment after the last one: the app's buttons ignore taps in quick succession. */
    private fun tap(button: android.view.View) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun openLoginOther(): LoginOtherActivity {
        val welcome = launchApp()
        tap(welcome.findViewById<Button>(R.id.loginaBtnLogin)!!)
        return launch(waitForStarted(welcome))
    }

    private fun typeAndLogin(screen: Activity, email: String, password: String) {
        screen.findViewById<EditText>(R.id.emailEt).setText(email)
        screen.findViewById<EditText>(R.id.passwordEt).setText(password)
        tap(screen.findViewById<Button>(R.id.loginBtn)!!)
    }

    @Test
    fun logInByEmailAndPassword() {
        createAccount("anna@example.com", "secret123")
        val screen = openLoginOther()
        typeAndLogin(screen, "anna@example.com", "wrong")
        waitUntil("the wrong-user message") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.activity_login_invalid)
        }
        typeAndLogin(screen, "anna@example.com", "secret123")
        val next = waitForStarted(screen)
        // first login without location permission: the gates start with ActivateGps
        assertEquals("de.tallator.bibflirt.ui.main.ActivateGpsActivity", next.component!!.className)
        assertTrue(Subscription.appPrefs.getBoolean("LOGGEDINUSER", false))
    }

    @Test
    fun restoreSession() {
        createAccount("berta@example.com", "secret123")
        val screen = openLoginOther()
        typeAndLogin(screen, "berta@example.com", "secret123")
        waitForStarted(screen)
        val again = launchApp()
        assertEquals("de.tallator.bibflirt.ui.login.AddPictureActivity", waitForStarted(again).component!!.className)
    }

    @Test
    fun passwordReset() {
        createAccount("carla@example.com", "secret123")
        val screen = openLoginOther()
        for (email in listOf("carla@example.com", "nobody@example.com")) {
            ShadowToast.reset()
            tap(screen.findViewById<Button>(R.id.passwordResetBtn)!!)
            val dialog = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last()
            dialog.getInputField().setText(email)
            tap(dialog.getActionButton(WhichButton.POSITIVE))
            waitUntil("the reset confirmation for $email") {
                ShadowToast.getTextOfLatestToast() == screen.getString(R.string.activity_login_passwordrequest_successful)
            }
        }
    }
}
