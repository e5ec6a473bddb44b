package de.tallator.bibflirt.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import android.widget.GridView
import android.os.Looper
import androidx.fragment.app.DialogFragment
import app.profile.settings.AccountSettingsFragment2
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.slider.RangeSlider
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 36-42 of shared/JOBS.md (profile, settings, privacy, community). */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /** Picks entry [index] of the single-choice dialog the last tap opened. */
    private fun choose(index: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list, index, index.toLong())
    }

    private fun texts(v: View): String =
        if (v is TextView) v.text.toString() else if (v is ViewGroup) (0 until v.childCount).joinToString { texts(v.getChildAt(it)) } else ""

    @Test
    fun discoveryPreferencesFilterTheNextStream() {
        val a = account("Anna"); val ben = account("Ben"); val cara = account("Cara"); val dora = account("Dora")
        ben.call("POST", "api2/profile", """{"gender":"male"}""")
        dora.call("POST", "api2/profile", """{"gender":"male","birthday":"1960-01-01"}""")
        listOf(a, ben, cara, dora).forEach { it.call("POST", "api2/tracking", """[{"coordinates":{"latitude":52.52,"longitude":13.405}}]""") }
        val menu = tab(logIn(a), 4)
        menu.findViewById<View>(R.id.settingsButton).let(::tap)
        val settings = launch<Activity>(waitForStarted(menu))
        settings.findViewById<View>(R.id.peopleGenderBtn).let(::tap)
        choose(1)                                                   // men
        settings.findViewById<RangeSlider>(R.id.peopleAgeRangeSlider).values = listOf(20f, 40f)
        settings.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_done, 0)
        val main = launch<MainActivity>(waitForStarted(settings))
        val people = main.supportFragmentManager.fragments.filterIsInstance<DejavuFragment>().single().binding.recyclerView
        waitUntil("Ben in the people stream", 20_000) { "Ben" in texts(people) }
        assertFalse("Cara" in texts(people) || "Dora" in texts(people))
    }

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

    private fun grids(v: View): List<GridView> =
        if (v is GridView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { grids(v.getChildAt(it)) } else emptyList()
}
