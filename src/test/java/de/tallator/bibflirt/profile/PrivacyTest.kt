package de.tallator.bibflirt.profile

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.HeightSeekerDialogFragment
import app.dialogs.MiscPickerDialog
import app.profile.settings.AccountSettingsFragment2
import com.facebook.FacebookSdk
import com.google.android.material.slider.Slider
import community.CommunityChooserBottomSheet
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.openWith
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.dialog
import de.tallator.bibflirt.layOut
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity
import de.tallator.bibflirt.waitUntil
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Privacy opt-outs and licences. */
@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    @Test
    fun privacyOptOutsSavedAndReadOnTheNextStartAndLicencesShown() {
        val menu = tab(logIn(account("Anna")), 4)
        val settings = openWith<Activity>(menu, R.id.settingsButton)
        val licences = openWith<AppCompatActivity>(settings, R.id.toolsBtn)
        val list = licences.findViewById<ViewGroup>(R.id.list)
        layOut(list)
        val toggles = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<CompoundButton>(R.id.toggle) }
        toggles.forEach { it.isPressed = true; it.performClick() }
        val keys = listOf("facebook", "facebook2", "google_analytics", "crashlytics", "branch").map { it + "_opt_out" }
        val prefs = licences.getSharedPreferences("de.tallator.bibflirt_sharedpreferences_user", 0)
        assertEquals(keys.map { true }, keys.map { prefs.getBoolean(it, false) })
        (licences.application as ApplicationMain).onCreate()            // the next start reads them
        assertTrue(FacebookSdk.getLimitEventAndDataUsage(licences))
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Kotlin" in texts(it) }.let(::tap)
        shadowOf(Looper.getMainLooper()).idle()
        val page = (licences.supportFragmentManager.findFragmentByTag("WebViewBottomSheet") as DialogFragment).dialog!!.findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/kotlin.html", shadowOf(page).lastLoadedUrl)
    }
}
