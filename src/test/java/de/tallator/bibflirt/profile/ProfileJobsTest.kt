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
import app.core.AppUtils
import app.profile.settings.AccountSettingsFragment2
import com.facebook.FacebookSdk
import com.google.android.material.slider.Slider
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import community.CommunityChooserBottomSheet
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.models.ModelProfile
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

/** Edit my profile (the fields; pictures: ProfilePicturesTest). */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Test @Config(qualifiers = "de-rDE")                               // a phone in Germany, where the stand-in's cities are
    fun editProfileSavesAndShowsItAgain() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        val profile = openWith<AppCompatActivity>(menu, R.id.editProfileButton)
        val search = openWith<Activity>(profile, R.id.cityTv)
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

    @Test @Config(qualifiers = "de-rDE")                               // the same phone: the app keeps its country for the process
    fun profileWithoutSizeOrBodyArtsIsRead() {
        val served = account("Anna").call("GET", "api2/profile")
        fun read(key: String, value: JsonElement) =
            AppUtils.getGson().fromJson(served.deepCopy().apply { add(key, value) }, ModelProfile::class.java)
        assertEquals(listOf(0, 0, 140, 220), listOf(JsonPrimitive(0), JsonNull.INSTANCE, JsonPrimitive(90), JsonPrimitive(300))
            .map { read("sizeincm", it).sizeincm })
        val noBodyArts = read("bodyarts", JsonNull.INSTANCE)
        assertEquals(listOf("Anna", ""), listOf(noBodyArts.firstname, noBodyArts.bodyarts.joinToString()))
    }
}
