package de.tallator.bibflirt.more

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.core.PriceFormatter
import app.dialogs.AppRaterDialogFragment
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.reopenClickGates
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.dialogs.ActivityAppRaterDialog
import de.tallator.bibflirt.ui.dialogs.ActivityNewVersionDialog
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorActivity
import de.tallator.bibflirt.ui.join_dua.LearnMoreAboutDuaActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Rate the app, learn more / migrate, invite friends, new version. */
@RunWith(RobolectricTestRunner::class)
class ScreensJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Taps star [stars] in the rating dialog that the "apprater" redirect opens; returns the screen it starts. */
    private fun rate(stars: Int): Intent {
        val host = launch<ActivityAppRaterDialog>(PriceFormatter.instance.getIntentForRedirect("apprater"))
        val dialog = host.supportFragmentManager.fragments.filterIsInstance<AppRaterDialogFragment>().single()
        val star = dialog.requireView().findViewById<View>(listOf(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5)[stars - 1])
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) star.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return waitForStarted(host)
    }

    /** The app's click gates are process-wide and reopen on a delayed post: let them reopen before the next test. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun rateTheAppLowGivesFeedbackHighOpensTheStore() {
        assertEquals(FeedbackActivity::class.java.name, rate(2).component?.className)
        val store = rate(5)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("market://details"))
    }

    @Test
    fun newVersionPromptOpensTheStore() {
        val prompt = launch<ActivityNewVersionDialog>(PriceFormatter.instance.getIntentForRedirect("newversion"))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn))
        assertTrue(waitForStarted(prompt).dataString!!.startsWith("market://details"))
    }

    @Test
    fun inviteFriendsSharesTheInviteLink() {
        val a = account("Ina")
        val main = logIn(a)
        val invite = launch<InviteFriendsVisitorActivity>(Intent(main, InviteFriendsVisitorActivity::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))   // past the last tap's 500 ms debounce
        tap(invite.findViewById(R.id.shareBtn))
        var chooser: Intent? = null
        waitUntil("the share chooser") {
            chooser = shadowOf(invite).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser
            chooser != null
        }
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("invite?by=${a.id}"))
        shadowOf(invite).receiveResult(chooser, Activity.RESULT_OK, null)
        assertTrue(invite.isFinishing)
    }

    @Test
    fun migrationAnnouncerOpensLearnMore() {
        logIn(account("Mia"))
        val main = launch<MainActivity>(PriceFormatter.instance.getIntentForRedirect("migrationAnnouncer"))
        var learnMore: Intent? = null
        waitUntil("the announcement") {
            learnMore = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == LearnMoreAboutDuaActivity::class.java.name } ?: learnMore
            learnMore != null
        }
        val learn = launch<LearnMoreAboutDuaActivity>(learnMore!!)
        tap(learn.findViewById(R.id.letsGoBtn))
        assertTrue(waitForStarted(learn).dataString!!.startsWith("dua-standin://authorize?token="))
    }
}
