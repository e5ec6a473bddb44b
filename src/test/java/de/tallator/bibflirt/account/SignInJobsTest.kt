package de.tallator.bibflirt.account

import android.app.Activity
import android.widget.EditText
import de.tallator.bibflirt.allowLocation
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.tapAndWait
import de.tallator.bibflirt.ui.main.PrivacyPolicyUpdateActivity
import org.junit.Assert.assertTrue
import com.google.firebase.auth.PhoneAuthProvider
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import de.tallator.bibflirt.R
import de.tallator.bibflirt.launchApp
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.facebook.FacebookLogin

/** Account jobs: sign in with Facebook / phone and the gates that follow. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /** Welcome screen's Facebook button → Facebook answers → token exchange → first gate. */
    @Test
    fun facebookLoginReachesTheFirstGate() {
        val next = facebookLogin("person1")
        assertEquals("de.tallator.bibflirt.ui.login.MissingDataActivity", next.component!!.className)
    }

    /** MissingDataActivity: name, gender, city (SearchActivity), birthday, Done → POST api2/profile → next gate. */
    @Test
    fun updatedTermsAreAccepted() {
        facebookLogin("person3")
        val context = ApplicationProvider.getApplicationContext<Application>()
        val terms = launch<Activity>(PrivacyPolicyUpdateActivity.createIntent(context))
        while (shadowOf(terms).nextStartedActivity != null) Unit     // the login's own start of that gate, already seen
        tapAndWait(terms.findViewById(R.id.okBtn))
        waitUntil("the terms screen finished") { terms.isFinishing }   // a late start of the login's own gate may come first
        assertEquals("de.tallator.bibflirt.ui.login.MissingDataActivity", waitForStarted(terms).component!!.className)
        assertTrue("the next start's gate reads it", app.core.UserProfileStore.profile.areTermsAndConditionsAccepted)
    }

    /** Welcome → phone login: country and number, SMS code, Done → Firebase grant → logged in, first gate. */
    @Test
    fun phoneLoginReachesTheFirstGate() {
        allowLocation()
        val welcome = launchApp()
        tapAndWait(welcome.findViewById(R.id.phoneLoginBtn))
        val phone = launch<Activity>(waitForStarted(welcome))
        val picker = phone.findViewById<CountryCodePicker>(R.id.ccp)
        picker.setCountryForPhoneCode(49)
        phone.findViewById<EditText>(R.id.phoneNumberEt).setText("15112345678")
        tapAndWait(phone.findViewById(R.id.sendSmsBtn))
        waitUntil("SMS code sent") { PhoneAuthProvider.lastCodeFor(picker.number) != null }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)) // "done" shows 300 ms
        waitUntil("code screen") { phone.findViewById<EditText>(R.id.codeEt) != null }
        phone.findViewById<EditText>(R.id.codeEt).setText(PhoneAuthProvider.lastCodeFor(picker.number))
        while (shadowOf(phone).nextStartedActivity != null) Unit // the phone-number hint picker, not used
        tapAndWait(phone.findViewById(R.id.doneBtn))
        val next = waitForStarted(phone)
        assertEquals("de.tallator.bibflirt.ui.login.MissingDataActivity", next.component?.className ?: next.toString())
    }

    /** Signs [person] in with Facebook on a device where location is allowed; the first gate's intent. */
    private fun facebookLogin(person: String): android.content.Intent {
        allowLocation()
        val login = launchApp()
        tapAndWait(login.findViewById(R.id.facebookBtn))
        var fb: android.content.Intent? = null
        waitUntil("Facebook login started") {
            fb = shadowOf(login).nextStartedActivityForResult?.intent; fb != null
        }
        shadowOf(login).nextStartedActivity // the same start, as a plain one
        shadowOf(login).receiveResult(fb, Activity.RESULT_OK, FacebookLogin.answer(fb, person))
        return waitForStarted(login)
    }
}
