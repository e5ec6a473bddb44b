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
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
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
import de.tallator.bibflirt.dialog
import de.tallator.bibflirt.layOut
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
import org.robolectric.shadows.ShadowDialog

/** Choose a community. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {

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
}

/** Choosing a community: discarding the choice from the close button closes the chooser. */
@RunWith(RobolectricTestRunner::class)
class CommunityDiscardTest {

    @Test
    fun discardClosesTheChooser() {
        val main = logIn(account("Dora"))
        waitUntil("the community popup") { main.supportFragmentManager.fragments.any { it is GeneralDialogFragment } }
        (main.supportFragmentManager.fragments.first { it is GeneralDialogFragment } as DialogFragment).dialog!!.findViewById<View>(R.id.bigPositiveBtn).let(::tap)
        val sheet = dialog(main, CommunityChooserBottomSheet::class.java.name)
        sheet.findViewById<View>(R.id.closeBtn).let(::tap)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("the chooser closed") { !sheet.isShowing }
    }
}
