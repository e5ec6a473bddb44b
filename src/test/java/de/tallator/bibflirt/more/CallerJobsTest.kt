package de.tallator.bibflirt.more

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import api.AppManager
import api.Subscription
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.account
import de.tallator.bibflirt.allowLocation
import de.tallator.bibflirt.conversation
import de.tallator.bibflirt.directMessage
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.openChat
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.receiver.BootReceiver
import de.tallator.bibflirt.receiver.InstallReferrerReceiver
import de.tallator.bibflirt.receiver.PackageReplacedReceiver
import de.tallator.bibflirt.tracking.LocationTracker
import de.tallator.bibflirt.tracking.TrackingCollection
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.login.LoginActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL
import java.time.Duration
import java.util.UUID

// Deep links, realtime, location upload, session signals, workers and receivers. One class per cold start of the app (one JVM each): the
// logged-in state, the foreground observer, the Pusher client and the location tracker are
// process-wide.
private val app get() = ApplicationProvider.getApplicationContext<Application>()

/** 46: links and redirects. */
@RunWith(RobolectricTestRunner::class)
class CallerJobsTest {
    /** A Facebook app link to a note, as the system hands it to the activity whose filter takes it. */
    private fun noteLink(id: Int): Intent = link("https://www.bibflirt.example/id/$id")

    private fun link(url: String): Intent {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName)
            .putExtra("al_applink_data", Bundle().apply { putString("target_url", url) })
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        return link.setClassName(target.packageName, target.name)
    }

    @Test
    fun noteLinkOpensTheNoteAndLoggedOutGoesToLogin() {
        val b = account("Bea")
        b.call("POST", "api2/flirtmessages/create", """{"form":{"message":"Linked note","latitude":52.52,"longitude":13.40}}""")
        val id = b.call("GET", "api3/myflirts").toString().let { Regex("\"uri\":\"(\\d+)").find(it)!!.groupValues[1].toInt() }
        logIn(account("Anna"))
        val branch = launch<Activity>(noteLink(id))
        val started = waitForStarted(branch)
        assertEquals(NoteDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(id.toLong(), started.getLongExtra("public_id", 0))
        val note = launch<Activity>(started)     // 21: the note opens and shows
        waitUntil("the linked note") { shows(note, "Linked note") }

        AppManager.logout(branch)      // the user logs out; the link now leads to the login
        val out = launch<Activity>(noteLink(id))
        assertEquals(LoginActivity::class.java.name, waitForStarted(out).component!!.className)
        launch<Activity>(link("https://www.bibflirt.example/id"))     // a link cut short after "id" opens without a crash
    }
}

/** 48: the open chat gets the partner's messages live (Pusher). */
@RunWith(RobolectricTestRunner::class)
class CallerJobsRealtimeTest {
    @Test
    fun partnersMessageArrivesInTheOpenChat() {
        val a = account("Anna"); val b = account("Bea")
        val chat = conversation(b, a, "Hello Anna")
        b.call("POST", "api3/chats/${chat.chatId}/messages", """{"message_text":"Are you there?"}""")
        waitUntil("B's message over Pusher", 20_000) { shows(chat, "Are you there?") }
    }
}

/** What WorkManager's test driver does (work-testing isn't served for WorkManager 2.8): the pending work [name] is due; it starts. */
private fun startDue(name: String): UUID {
    val wm = WorkManagerImpl.getInstance(app)
    val id = wm.getWorkInfosForUniqueWork(name).get().single { !it.state.isFinished }.id
    wm.startWork(StartStopToken(WorkGenerationalId(id.toString(), 0)))
    return id
}

/** 49: the tracker collects fixes; the tracking work uploads them when its period is due. */
@RunWith(RobolectricTestRunner::class)
class CallerJobsLocationTest {
    @Test
    fun locationFixesAreCollectedAndUploaded() {
        val a = account("Anna")
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        logIn(a) { gps ->      // the user allows location, all the time, and moves on
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            tap(gps.findViewById(R.id.gotItBtn))
            waitUntil("the tracker listening") { locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER)
                .apply { latitude = 52.5163; longitude = 13.3777; accuracy = 20f; time = System.currentTimeMillis() })
        }
        startDue("send_tracking_tag")
        waitUntil("the fix uploaded") { TrackingCollection.locations.isEmpty() }     // cleared once the backend took them
        assertTrue(URL(StandIns.baseUrl + "api2/standin/points?access_token=" + a.token).readText().contains("52.5163"))
    }
}

/** 51: closeapp when the user leaves; back from the launcher, the unread badge (api3/notifications) and the counters. */
@RunWith(RobolectricTestRunner::class)
class CallerJobsSessionTest {
    @Test
    fun closeOnBackgroundThenUnreadBadgeAndCounters() {
        val a = account("Anna"); val b = account("Bea")
        logIn(a)
        // The user leaves the app (home button): every screen pauses; the process goes to the background.
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .forEach { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil("closeapp sent") { a.call("GET", "api2/standin/closed")["last_close"].asLong > 0 }

        directMessage(b, a, "Hello Anna")     // while she is away
        val main = launch<MainActivity>(waitForStarted(launchApp()))      // she comes back from the launcher
        waitUntil("the chat tab's unread badge") { main.binding.bottomNavigationView.getBadge(R.id.tab_chats)?.number == 1 }
        waitUntil("the counters cached") { Subscription.forUser.getString("countrers", null)?.contains("area_reveal") == true }
    }
}

/** 52: the app's workers, run by WorkManager when due. */
@RunWith(RobolectricTestRunner::class)
class CallerJobsWorkTest {
    private fun runDue(name: String) {
        val id = startDue(name)
        waitUntil("$name run") { WorkManagerImpl.getInstance(app).getWorkInfoById(id).get().state.isFinished }
    }

    @Test
    fun workersRunWhenDue() {
        val a = account("Anna")
        val main = logIn(a)
        launch<MainActivity>(Intent(main, MainActivity::class.java).putExtra("redirect", "visitors"))   // a push opened
        assertEquals("visitors", Subscription.forUser.getString("redirect", null))
        runDue("delete_push_redirect_tag")      // 15 minutes later the redirect is dropped
        waitUntil("the redirect dropped") { Subscription.forUser.getString("redirect", null) == null }

        a.call("POST", "api2/profile", """{"info":"Reads in the library"}""")     // changed elsewhere
        val profile = launch<Activity>(Intent(main, ProfileActivity::class.java))  // the own profile: downloaded once online
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, online) }
        waitUntil("the downloaded profile shown") { shows(profile, "Reads in the library") }

        waitUntil("the tracker started at login") { LocationTracker.instance != null }
        val tracker = LocationTracker.instance!!     // the user denies location in the tracker's request: it stops
        tracker.onRequestPermissionsResult(827, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(LocationTracker.instance)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)  // later allowed
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        runDue("restart_location_updates_tag")      // 30 minutes later it starts again
        waitUntil("the tracker listening again") { gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
    }
}

/** 52: the receivers the manifest declares take the system's broadcasts. */
@RunWith(RobolectricTestRunner::class)
class CallerJobsReceiversTest {
    @Test
    fun receiversTakeTheirBroadcasts() {
        logIn(account("Anna"))
        waitUntil("the tracker started at login") { LocationTracker.instance != null }
        LocationTracker.ServiceManager.stopLocationUpdates()        // stopped, as in a new process after a boot
        allowLocation()
        // as the system sends them: after a boot, after an update of the app, after an install from the Play Store
        for ((b, receiver) in listOf(Intent(Intent.ACTION_BOOT_COMPLETED) to BootReceiver::class,
                Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.packageName)) to PackageReplacedReceiver::class,
                Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test") to InstallReferrerReceiver::class)) {
            assertEquals(listOf(receiver), shadowOf(app).getReceiversForIntent(b).map { it::class })   // declared in the manifest
            app.sendBroadcast(b)
            shadowOf(Looper.getMainLooper()).idle()
            if (receiver == BootReceiver::class) assertNotNull(LocationTracker.instance)    // the boot started the tracker again
        }
    }
}
