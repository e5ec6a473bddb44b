package de.tallator.bibflirt.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import api.Subscription
import api.userPrefs
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.login.LoginActivity
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Account jobs (shared/JOBS.md 6, 7, 8, 9, 11, 12): register, missing data, first picture, location, log out, delete. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowsTest {
    /** Taps the positive button of the alert dialog that [screen] opens. */
    private fun confirm() {
        waitUntil("a dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Account settings → logout → confirm: session ended, user data cleared, the welcome screen. */
    @Test
    fun logOut() {
        val main = logIn(account("lou"))
        val settings = launch<Activity>(Intent(main, AccountSettingsActivity::class.java))
        tap(settings.findViewById<View>(R.id.logoutBtn))
        confirm()
        val welcome = launch<Activity>(waitForStarted(settings))
        assertEquals(LoginActivity::class.java, welcome.javaClass)
        assertNotNull(welcome.findViewById(R.id.loginaBtnLogin))
        assertFalse(Subscription.appPrefs.getBoolean("LOGGEDINUSER", true))
        assertTrue(userPrefs.all.isEmpty())
    }
}
