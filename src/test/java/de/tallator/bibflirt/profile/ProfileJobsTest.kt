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
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity
import de.tallator.bibflirt.waitForStarted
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

/** Jobs 36, 38, 39 and 42 of shared/JOBS.md (profile, account settings, privacy, community). */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Test
    fun accountSettingsSaveNameEmailAndBirthday() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        menu.findViewById<View>(R.id.settingsButton).let(::tap)
        val settings = launch<Activity>(waitForStarted(menu))
        settings.findViewById<View>(R.id.accountSettingsBtn).let(::tap)
        val accountSettings = launch<Activity>(waitForStarted(settings))
        accountSettings.findViewById<View>(R.id.editBtn).let(::tap)
        val edit = launch<EditAccountSettingsActivity>(waitForStarted(accountSettings))
        waitUntil("the profile") { edit.findViewById<EditText>(R.id.emailEt).text.toString() == a.email }
        val email = "annabel${System.nanoTime()}@example.org"
        edit.findViewById<EditText>(R.id.nameEt).setText("Annabel")
        edit.findViewById<EditText>(R.id.emailEt).setText(email)
        edit.findViewById<View>(R.id.birthdayEt).let(::tap)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = edit.supportFragmentManager.fragments.filterIsInstance<AccountSettingsFragment2>().single()
            .childFragmentManager.findFragmentByTag("DATE_PICKER") as DialogFragment
        val grid = grids(picker.dialog!!.window!!.decorView).first { g -> (0 until g.count).any { g.adapter.getItem(it) is Long } }
        val day20 = (0 until grid.count).first { (grid.adapter.getItem(it) as? Long)?.let { ms ->
            Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().dayOfMonth == 20 } == true }
        grid.performItemClick(grid, day20, 0)
        picker.dialog!!.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        edit.binding.toolbar.menu.performIdentifierAction(R.id.menu_save, 0)
        waitUntil("the screen closed") { edit.isFinishing }
        val profile = a.call("GET", "api2/profile")
        assertEquals(listOf("Annabel", email, "1995-05-20"), listOf("firstname", "email", "birthdate").map { profile[it].asString })
    }

    /** Lays [list] out tall enough to hold all its rows. */
    private fun layOut(list: ViewGroup) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
    }

    private fun grids(v: View): List<GridView> =
        if (v is GridView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { grids(v.getChildAt(it)) } else emptyList()

    @Test @Config(qualifiers = "de-rDE")                               // a phone in Germany, where the stand-in's cities are
    fun editProfileSavesAndShowsItAgain() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        menu.findViewById<View>(R.id.editProfileButton).let(::tap)
        val profile = launch<AppCompatActivity>(waitForStarted(menu))
        profile.findViewById<View>(R.id.cityTv).let(::tap)
        val search = launch<Activity>(waitForStarted(profile))
        search.findViewById<EditText>(R.id.inputEt).setText("Hamb")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))   // the search waits for typing to pause
        val cities = search.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0) as ListView
        waitUntil("Hamburg offered") { (cities.adapter?.count ?: 0) > 0 && "${cities.adapter.getItem(0)}" == "Hamburg" }
        cities.performItemClick(cities.adapter.getView(0, null, cities), 0, 0)
        shadowOf(profile).receiveResult(Intent(profile, search.javaClass), shadowOf(search).resultCode, shadowOf(search).resultIntent)
        profile.findViewById<View>(R.id.heightBtn).let(::tap)
        val height = dialog(profile, HeightSeekerDialogFragment::class.java.name) as AlertDialog
        height.findViewById<Slider>(R.id.slider)!!.value = 35f               // 140 + 35 cm
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        profile.findViewById<View>(R.id.eyesBtn).let(::tap)
        (dialog(profile, MiscPickerDialog::class.java.name) as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        profile.findViewById<EditText>(R.id.aboutEt).setText("I like books")
        profile.findViewById<View>(R.id.saveBtn).let(::tap)
        waitUntil("the profile saved") { a.call("GET", "api2/profile")["info"]?.asString == "I like books" }
        val saved = a.call("GET", "api2/profile")
        assertEquals(listOf("Hamburg", "175"), listOf(saved["residence"].asJsonObject["name"].asString, saved["sizeincm"].asString))
        assertTrue(saved["eyecolor"].asString.isNotEmpty())
        val again = launch<Activity>(Intent(menu, profile.javaClass))
        waitUntil("the saved profile shown") { shows(again, "I like books") && shows(again, "Hamburg") && shows(again, "175") }
    }

    /** The dialog of [activity]'s dialog fragment tagged [tag] (null: the last one shown). */
    private fun dialog(activity: AppCompatActivity, tag: String?): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = if (tag != null) activity.supportFragmentManager.findFragmentByTag(tag)
            else activity.supportFragmentManager.fragments.last { it is DialogFragment }
        return (fragment as DialogFragment).dialog!!
    }

    @Test
    fun privacyOptOutsSavedAndReadOnTheNextStartAndLicencesShown() {
        val menu = tab(logIn(account("Anna")), 4)
        menu.findViewById<View>(R.id.settingsButton).let(::tap)
        val settings = launch<Activity>(waitForStarted(menu))
        settings.findViewById<View>(R.id.toolsBtn).let(::tap)
        val licences = launch<AppCompatActivity>(waitForStarted(settings))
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

    @Test
    fun chooseACommunityFromThePopup() {
        val a = account("Anna")
        val main = logIn(a)
        waitUntil("the community popup") { main.supportFragmentManager.fragments.any { it is GeneralDialogFragment } }
        val popup = main.supportFragmentManager.fragments.first { it is GeneralDialogFragment } as DialogFragment
        popup.dialog!!.findViewById<View>(R.id.bigPositiveBtn).let(::tap)
        val sheet = dialog(main, CommunityChooserBottomSheet::class.java.name)
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil("the communities") { (list.adapter?.itemCount ?: 0) > 2 }
        layOut(list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Schweiz") }.let(::tap)
        sheet.findViewById<View>(R.id.confirmBtn).let(::tap)
        (dialog(main, main.javaClass.name) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the community stored") { a.call("GET", "api2/profile")["community"]?.toString() == "\"ch\"" }
        waitUntil("the chooser closed") { !sheet.isShowing }
    }

    @Test
    fun profilePictureAddedThroughPickerAndCropThenRemoved() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        menu.findViewById<View>(R.id.editProfileButton).let(::tap)
        val profile = launch<AppCompatActivity>(waitForStarted(menu))
        val photo = File(profile.cacheDir, "gallery.jpg").apply {
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        profile.findViewById<View>(R.id.picture0Iv).let(::tap)
        dialog(profile, "PhotoPickerBottomSheet").findViewById<View>(R.id.galleryBtn).let(::tap)
        shadowOf(profile).receiveResult(waitForStarted(profile), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val cropIntent = waitForStarted(profile)
        val crop = launch<Activity>(cropIntent)
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        waitUntil("the picture uploaded") { a.call("GET", "api2/listpictures")["pictures"].asJsonArray.size() == 1 }
        profile.findViewById<View>(R.id.deletePicture0).let(::tap)
        dialog(profile, null).findViewById<View>(R.id.positiveBtn).let(::tap)
        waitUntil("the picture removed") { a.call("GET", "api2/listpictures")["pictures"].asJsonArray.size() == 0 }
    }
}
