package de.tallator.bibflirt.account

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import api.AccessTokenManager
import api.Subscription
import api.userPrefs
import app.dialogs.OffboardingDialogFragment
import app.facebookpicture.PickPictureTypeFragment
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.allowLocation
import de.tallator.bibflirt.emailLogin
import de.tallator.bibflirt.facebookLogin
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.tracking.LocationTracker
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.login.LoginActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.my.PickPictureActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/*
 * Account jobs: register, missing data, first picture, location,
 * log out, delete. The app keeps its session in process-wide objects and each test class runs in a
 * fresh JVM (a fresh start of the app), so jobs that start from a different app state have their
 * own class: run them all with -Dtest='AccountFlows*Test'.
 */

@RunWith(RobolectricTestRunner::class)
class AccountFlowsTest {
    /** Account settings → logout → confirm: session ended, user data cleared, the welcome screen. */
    @Test
    fun logOut() {
        val main = logIn(account("lou"))
        val settings = launch<Activity>(Intent(main, AccountSettingsActivity::class.java))
        tap(settings.findViewById<View>(R.id.logoutBtn))
        tap(dialog<AlertDialog>().getButton(DialogInterface.BUTTON_POSITIVE))
        val welcome = launch<Activity>(waitForStarted(settings))
        assertEquals(LoginActivity::class.java, welcome.javaClass)
        assertNotNull(welcome.findViewById(R.id.loginaBtnLogin))
        assertFalse(Subscription.appPrefs.getBoolean("LOGGEDINUSER", true))
        assertTrue(userPrefs.all.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsDeleteTest {
    /** Account settings → delete → a reason → feedback → "Delete my account" → account gone on the backend, welcome screen. */
    @Test
    fun deleteAccount() {
        val dora = account("dora")
        val settings = launch<AppCompatActivity>(Intent(logIn(dora), AccountSettingsActivity::class.java))
        tap(settings.findViewById<View>(R.id.deleteAccountBtn))
        val reasons = shown<DialogFragment>(settings, OffboardingDialogFragment::class.java.name).requireView()
        tap(reasons.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0))
        tap(reasons.findViewById<View>(R.id.ok_btn))
        val feedback = launch<AppCompatActivity>(waitForStarted(settings))
        feedback.findViewById<EditText>(R.id.messageEt).setText("Found someone")
        feedback.findViewById<Toolbar>(R.id.toolbar).menu.let { it.performIdentifierAction(it.getItem(0).itemId, 0) }
        tap(shown<DialogFragment>(feedback, feedback.javaClass.name).requireView().findViewById(R.id.cancel_btn))
        assertEquals(LoginActivity::class.java.name, waitForStarted(feedback).component!!.className)
        assertFalse(dora.call("GET", "api2/profile").has("firstname"))
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsRegisterTest {
    /** Welcome → register: e-mail and password, name and gender, city and birthday → account made, logged in, profile. */
    @Test
    fun registerByEmail() {
        allowLocation()
        val welcome = launchApp()
        tap(welcome.findViewById<View>(R.id.loginaBtnRegistration))
        val reg = launch<Activity>(waitForStarted(welcome))
        val emailEt = reg.findViewById<EditText>(R.id.emailEt)
        val passwordEt = reg.findViewById<EditText>(R.id.passwordEt)
        emailEt.setText(account("Tina").email)      // a taken address and a short password first
        passwordEt.setText("short")
        tap(reg.findViewById<View>(R.id.registerBtn))
        assertEquals(reg.getString(R.string.misc_inputerror_password), passwordEt.error.toString())
        passwordEt.setText("secret123")
        tap(reg.findViewById<View>(R.id.registerBtn))
        waitUntil("the taken-address message") { emailEt.error?.toString() == reg.getString(R.string.misc_emailerror_notavailable) }
        val email = "rita${System.nanoTime()}@example.org"
        emailEt.setText(email)
        tap(reg.findViewById<View>(R.id.registerBtn))
        waitUntil("name and gender step") { reg.findViewById<View>(R.id.firstnameEt) != null }
        reg.findViewById<EditText>(R.id.firstnameEt).setText("Rita")
        tap(reg.findViewById<View>(R.id.continueBtn))     // no gender chosen yet: the gender field asks for it
        assertEquals(reg.getString(R.string.fragment_registrationdata_hint_gender), reg.findViewById<EditText>(R.id.genderEt).error.toString())
        tap(reg.findViewById<View>(R.id.genderEt))
        dialog<AlertDialog>().listView.performItemClick(null, 1, 1)
        tap(reg.findViewById<View>(R.id.continueBtn))
        waitUntil("city and birthday step") { reg.findViewById<View>(R.id.cityTv) != null }
        tap(reg.findViewById<View>(R.id.cityTv))
        pickCity(reg, "Hamburg")
        tap(reg.findViewById<View>(R.id.birthdayTv))
        dialog<DatePickerDialog>().apply { updateDate(1995, 4, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).let(::tap)
        tap(reg.findViewById<View>(R.id.doneBtn))
        assertEquals(ProfileActivity::class.java.name, waitForStarted(reg, 30_000).component!!.className)
        val me = Account(email, 0, AccessTokenManager.loadAccessToken().access_token!!).call("GET", "api2/profile")
        assertEquals("Rita", me["firstname"].asString)
        assertEquals("Hamburg", me["residence"].asJsonObject["name"].asString)
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsRegisterTurnTest {
    /** Registration turned on the name step: the e-mail step is not laid over it again. */
    @Test
    fun registrationTurnedOnTheNameStep() {
        val welcome = launchApp()
        tap(welcome.findViewById<View>(R.id.loginaBtnRegistration))
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, waitForStarted(welcome)).setup()
        reg.get().findViewById<EditText>(R.id.emailEt).setText("turn${System.nanoTime()}@example.org")
        reg.get().findViewById<EditText>(R.id.passwordEt).setText("secret123")
        tap(reg.get().findViewById<View>(R.id.registerBtn))
        waitUntil("name and gender step") { reg.get().findViewById<View>(R.id.firstnameEt) != null }
        reg.recreate()                                                       // the phone is turned
        assertNull(reg.get().findViewById<View>(R.id.emailEt))
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsMissingDataTest {
    /** Facebook sign-in of a new person → missing data: gender, city, birthday, Done → profile saved → next gate. */
    @Test
    fun completeMissingData() {
        allowLocation()
        val screen = launch<Activity>(facebookLogin("mia"))
        assertEquals(MissingDataActivity::class.java, screen.javaClass)
        screen.findViewById<EditText>(R.id.firstnameEt).setText("Mia")
        tap(screen.findViewById<View>(R.id.genderFemaleBtn))
        tap(screen.findViewById<View>(R.id.cityTv))
        pickCity(screen, "Berlin")
        tap(screen.findViewById<View>(R.id.birthdayTv))
        dialog<DatePickerDialog>().apply { updateDate(1996, 6, 7) }.getButton(DialogInterface.BUTTON_POSITIVE).let(::tap)
        screen.findViewById<EditText>(R.id.firstnameEt).setText("Maria Sophie Charlotte Alexandra von Hohenberg")
        tap(screen.findViewById<View>(R.id.doneBtn))     // a name the server refuses (over 40 letters): the screen stays
        val progress = dialog<AlertDialog>()
        waitUntil("the refused name answered") { !progress.isShowing }
        assertFalse(screen.isFinishing)
        screen.findViewById<EditText>(R.id.firstnameEt).setText("Mia")
        tap(screen.findViewById<View>(R.id.doneBtn))
        assertEquals(AddPictureActivity::class.java.name, waitForStarted(screen).component!!.className)
        val me = Account("", 0, AccessTokenManager.loadAccessToken().access_token!!).call("GET", "api2/profile")
        assertEquals("Berlin", me["residence"].asJsonObject["name"].asString)
        assertEquals("1996-07-07", me["birthdate"].asString)
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsLocationTest {
    /** First login without location: the GPS screen's button → fine, then background location granted → tracker started → next gate. */
    @Test
    fun turnOnLocation() {
        val gps = emailLogin(account("gina"))
        assertEquals(ActivateGpsActivity::class.java, gps.javaClass)
        assertNull(LocationTracker.instance)
        tap(gps.findViewById<View>(R.id.gotItBtn))
        for (permission in listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            lateinit var asked: ShadowActivity.PermissionsRequest
            waitUntil("$permission asked") { shadowOf(gps).lastRequestedPermission?.also { asked = it }?.requestedPermissions?.contains(permission) == true }
            shadowOf(appContext).grantPermissions(*asked.requestedPermissions)
            val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size))
            ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, gps, "dispatchRequestPermissionsResult",
                ClassParameter.from(Int::class.java, asked.requestCode), ClassParameter.from(Intent::class.java, answer))
        }
        assertEquals(MainActivity::class.java.name, waitForStarted(gps).component!!.className)
        waitUntil("location tracker started") { LocationTracker.instance != null }
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsPictureTest {
    /** Confirmed account without a picture: Add → gallery → crop → upload (api2/profilepicture) → next gate. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cropped picture is shown through ImageDecoder, which only the native mode decodes
    fun addFirstPicture() {
        allowLocation()
        val add = emailLogin(account("pia", picture = false))
        assertEquals(AddPictureActivity::class.java, add.javaClass)
        tap(add.findViewById<View>(R.id.actionBtn))
        val toPick = startedForResult(add)
        val pick = launch<Activity>(toPick)
        tap(pick.findViewById<View>(R.id.galleryAlbumContainer))
        val photo = File(appContext.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(pick).receiveResult(startedForResult(pick), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        giveBack(add, toPick, pick)
        val toCrop = startedForResult(add)
        giveBack(add, toCrop, launch(toCrop))
        assertEquals(MainActivity::class.java.name, waitForStarted(add, 30_000).component!!.className)
        val me = Account("", 0, AccessTokenManager.loadAccessToken().access_token!!).call("GET", "api2/profile")
        assertTrue(me["profilepicturepath"].isJsonPrimitive)
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountFlowsPictureTurnTest {
    /** The picture source screen turned (rotated) once: one picture source, not a second one on top. */
    @Test
    fun pictureSourceTurned() {
        allowLocation()
        val add = emailLogin(account("pit", picture = false))
        tap(add.findViewById<View>(R.id.actionBtn))
        val pick = Robolectric.buildActivity(PickPictureActivity::class.java, startedForResult(add)).setup().recreate().get()
        assertEquals(1, pick.supportFragmentManager.fragments.count { it is PickPictureTypeFragment })
    }
}

private val appContext get() = ApplicationProvider.getApplicationContext<Application>()

/** The dialog on screen once it is a [T]. */
private inline fun <reified T> dialog(): T {
    waitUntil("a dialog") { ShadowDialog.getLatestDialog() is T }
    return ShadowDialog.getLatestDialog() as T
}

/** The dialog fragment shown under [tag] in [screen], once it has its view. */
private fun <T : DialogFragment> shown(screen: AppCompatActivity, tag: String): T {
    waitUntil("$tag shown") { screen.supportFragmentManager.findFragmentByTag(tag)?.view != null }
    @Suppress("UNCHECKED_CAST") return screen.supportFragmentManager.findFragmentByTag(tag) as T
}

/** The screen that [from] started for a result. */
private fun startedForResult(from: Activity): Intent {
    var intent: Intent? = null
    waitUntil("a screen started for a result") { intent = shadowOf(from).nextStartedActivityForResult?.intent; intent != null }
    shadowOf(from).nextStartedActivity // the same start, as a plain one
    return intent!!
}

/** Hands the result that [screen] (started from [from] by [started]) finished with back to [from]. */
private fun giveBack(from: Activity, started: Intent, screen: Activity) =
    shadowOf(from).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

/** Answers the city search that [from] started: types the start of [city], picks it from the list. */
private fun pickCity(from: Activity, city: String) {
    val started = startedForResult(from)
    val search = launch<Activity>(started)
    search.findViewById<EditText>(R.id.inputEt).setText(city.take(3))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the search waits for typing to pause
    lateinit var list: ListView
    var at = -1
    waitUntil("$city found") {
        list = search.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0) as ListView
        at = (0 until (list.adapter?.count ?: 0)).firstOrNull { "${list.adapter.getItem(it)}" == city } ?: -1
        at >= 0
    }
    list.performItemClick(list.adapter.getView(at, null, list), at, at.toLong())
    giveBack(from, started, search)
}
