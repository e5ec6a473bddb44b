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
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Account settings. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {


    @Test
    fun accountSettingsSaveNameEmailAndBirthday() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        val settings = openWith<Activity>(menu, R.id.settingsButton)
        val accountSettings = openWith<Activity>(settings, R.id.accountSettingsBtn)
        val edit = openWith<EditAccountSettingsActivity>(accountSettings, R.id.editBtn)
        waitUntil("the profile") { edit.findViewById<EditText>(R.id.emailEt).text.toString() == a.email }
        edit.findViewById<EditText>(R.id.emailEt).setText("annabel@")      // a mistyped address first
        edit.binding.toolbar.menu.performIdentifierAction(R.id.menu_save, 0)
        assertEquals(edit.getString(R.string.misc_inputerror_email), edit.findViewById<EditText>(R.id.emailEt).error.toString())
        val email = "annabel${System.nanoTime()}@example.org"
        edit.findViewById<EditText>(R.id.nameEt).setText("Annabel")
        edit.findViewById<EditText>(R.id.emailEt).setText(email)
        pickThe20th(edit)
        edit.binding.toolbar.menu.performIdentifierAction(R.id.menu_save, 0)
        waitUntil("the screen closed") { edit.isFinishing }
        val profile = a.call("GET", "api2/profile")
        assertEquals(listOf("Annabel", email, "1995-05-20"), listOf("firstname", "email", "birthdate").map { profile[it].asString })
    }
}

/** Account settings for a user west of UTC: the birthday picked in the account settings is the one stored. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsWestOfUtcTest {

    @Test
    fun birthdayPickedInNewYorkIsStored() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val a = account("Anna")
            val settings = openWith<Activity>(tab(logIn(a), 4), R.id.settingsButton)
            val edit = openWith<EditAccountSettingsActivity>(openWith<Activity>(settings, R.id.accountSettingsBtn), R.id.editBtn)
            waitUntil("the profile") { edit.findViewById<EditText>(R.id.emailEt).text.toString() == a.email }
            pickThe20th(edit)
            edit.binding.toolbar.menu.performIdentifierAction(R.id.menu_save, 0)
            waitUntil("the screen closed") { edit.isFinishing }
            assertEquals("1995-05-20", a.call("GET", "api2/profile")["birthdate"].asString)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}

/** Taps the birthday field and picks the 20th of the shown month in the date picker. */
private fun pickThe20th(edit: EditAccountSettingsActivity) {
    edit.findViewById<View>(R.id.birthdayEt).let(::tap)
    shadowOf(Looper.getMainLooper()).idle()
    val picker = edit.supportFragmentManager.fragments.filterIsInstance<AccountSettingsFragment2>().single()
        .childFragmentManager.findFragmentByTag("DATE_PICKER") as DialogFragment
    val grid = grids(picker.dialog!!.window!!.decorView).first { g -> (0 until g.count).any { g.adapter.getItem(it) is Long } }
    val day20 = (0 until grid.count).first { (grid.adapter.getItem(it) as? Long)?.let { ms ->
        Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().dayOfMonth == 20 } == true }
    grid.performItemClick(grid, day20, 0)
    picker.dialog!!.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
}

private fun grids(v: View): List<GridView> =
    if (v is GridView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { grids(v.getChildAt(it)) } else emptyList()
