package de.tallator.bibflirt.profile

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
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
import com.yalantis.ucrop.UCropActivity
import community.CommunityChooserBottomSheet
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.openWith
import de.tallator.bibflirt.reopenClickGates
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Profile pictures. */
@RunWith(RobolectricTestRunner::class)
class ProfilePicturesTest {
    /** The user pauses after the last tap: the app's click gates reopen before the next test's app start. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun profilePictureAddedThroughPickerAndCropThenRemoved() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        val profile = openWith<AppCompatActivity>(menu, R.id.editProfileButton)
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

    @Test
    fun cameraPhotoCroppedAndUploaded() {
        val a = account("Anna")
        val menu = tab(logIn(a), 4)
        val profile = openWith<AppCompatActivity>(menu, R.id.editProfileButton)
        profile.findViewById<View>(R.id.picture0Iv).let(::tap)
        dialog(profile, "PhotoPickerBottomSheet").findViewById<View>(R.id.photoBtn).let(::tap)
        val capture = waitForStarted(profile)
        val photoUri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        profile.contentResolver.openOutputStream(photoUri)!!.use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, Intent())
        repeat(2) {                                                      // the sheet's crop, then the profile's
            val cropIntent = waitForStarted(profile)
            assertEquals(UCropActivity::class.java.name, cropIntent.component?.className)
            val crop = launch<Activity>(cropIntent)
            shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        }
        waitUntil("the picture uploaded") { a.call("GET", "api2/listpictures")["pictures"].asJsonArray.size() == 1 }
    }
}
