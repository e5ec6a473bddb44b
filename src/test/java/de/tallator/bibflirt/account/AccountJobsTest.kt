package de.tallator.bibflirt.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.emailLogin
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.openLogin
import de.tallator.bibflirt.tapAndWait
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import api.Subscription
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import org.robolectric.shadows.ShadowDialog

/** The account jobs: log in, register, restore session, password reset, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private fun typeAndLogin(screen: Activity, email: String, password: String) {
        screen.findViewById<EditText>(R.id.emailEt).setText(email)
        screen.findViewById<EditText>(R.id.passwordEt).setText(password)
        tapAndWait(screen.findViewById<View>(R.id.loginBtn))
    }

    @Test
    fun logInByEmailAndPassword() {
        val anna = account("anna", picture = false)
        val screen = openLogin()
        typeAndLogin(screen, anna.email, "wrong")
        waitUntil("the wrong-user message") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.activity_login_invalid)
        }
        typeAndLogin(screen, anna.email, "secret1")
        val next = waitForStarted(screen)
        // first login without location permission: the gates start with ActivateGps
        assertEquals("de.tallator.bibflirt.ui.main.ActivateGpsActivity", next.component!!.className)
        assertTrue(Subscription.appPrefs.getBoolean("LOGGEDINUSER", false))
    }

    @Test
    fun restoreSession() {
        emailLogin(account("berta", picture = false))
        val again = launchApp()
        assertEquals("de.tallator.bibflirt.ui.login.AddPictureActivity", waitForStarted(again).component!!.className)
    }

    @Test
    fun passwordReset() {
        val screen = openLogin()
        for (email in listOf(account("carla").email, "nobody@example.com")) {
            ShadowToast.reset()
            tapAndWait(screen.findViewById<View>(R.id.passwordResetBtn))
            val dialog = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last()
            dialog.getInputField().setText(email)
            tapAndWait(dialog.getActionButton(WhichButton.POSITIVE))
            waitUntil("the reset confirmation for $email") {
                ShadowToast.getTextOfLatestToast() == screen.getString(R.string.activity_login_passwordrequest_successful)
            }
        }
    }
}
