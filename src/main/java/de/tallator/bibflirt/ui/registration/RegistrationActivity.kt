/*
 * Runs a registration flow in one fragment container: a credentials fragment is shown first, then
 * replaced by a data-entry fragment, while an end-registration fragment receives the chosen
 * birthday. Fragment references come back from the saved bundle or by tag, and any still missing
 * are created in onCreate, so later code can dereference all three with !!. showEndRegistration
 * copies the typed email into app preferences and the password into a state-saved field, and
 * buildRegistrationPayload later reads both to build the JSON form body and store a local profile.
 * Between onCreate and onDestroy the activity listens on the default EventBus and finishes when a
 * login-finished event arrives.
 */
package de.tallator.bibflirt.ui.registration

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.commit
import app.api.LoginService
import app.binding.FrameBinding
import app.core.CrashlyticsLogger
import app.core.TimeFormatter
import app.core.postToContentView
import app.core.UserProfileStore
import app.dialogs.DatePickerDialogFragment
import app.event.FinishLoginEvent
import logging.AppLog
import app.registration.FillRegistrationFragment
import app.registration.RegistrationDataFragment
import app.registration.RegistrationLoginCallback
import api.Subscription
import com.evernote.android.state.State
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import java.time.LocalDate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RegistrationActivity : AppCompatActivity(), EndRegistrationFragment.EndRegistrationFragmentEventListener, DatePickerDialogFragment.OnDateSelectedListener {

    /**
     * Set to true in onDestroy and never reset, so it stays true for the rest of this instance.
     */
    var destroyed = false

    var credentialsFragment: RegistrationDataFragment? = null
    @State var password: String? = ""

    /**
     * Holds the LoginService created in startRegistration so the activity keeps a reference to the
     * running login.
     */
    var registrationClient: LoginService? = null

    var dataFragment: FillRegistrationFragment? = null
    var endRegistrationFragment: EndRegistrationFragment? = null
    /**
     * Inflated without a parent; the root must be a FrameLayout or the cast throws
     * ClassCastException on first access.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_registration, null, false)
            ?: throw NullPointerException("rootView")
        FrameBinding(view as FrameLayout)
    }

    companion object {
        const val DEFAULT_INT = 0
        /**
         * The callback receives the dialog, activity and both credentials, and the client is
         * stored on the activity before the password login starts.
         */
        fun startRegistration(dialog: Dialog, activity: RegistrationActivity, email: String, password: String) {
            val client = LoginService(activity.applicationContext, RegistrationLoginCallback(dialog, activity, email, password))
            activity.registrationClient = client
            client.loginWithPassword(email, password)
        }

        /**
         * Every value is read from app preferences; the only values taken from the activity are
         * its password field and the activity passed to the callback.
         */
        fun buildRegistrationPayload(activity: RegistrationActivity): JSONObject {
            val payload = JSONObject()
            val sharedPreferences = Subscription.getAppPrefs()
            // A missing gender reads as -1, so it maps like any unknown value: 0 gives "male", 1
            // gives "female", and -1 or 5 give "both".
            val gender = when (sharedPreferences.getInt("gender", -1)) {
                0 -> "male"
                1 -> "female"
                else -> "both"
            }
            val birthday = sharedPreferences.getString("birthdate", null)
            // A missing birthdate throws NullPointerException here, so it must be stored before
            // this call; if parsing returns null, org.json's put with a null value removes the
            // key, so the payload has no birthday entry.
            val profileBirthday = TimeFormatter.parseLocalDate(birthday!!)
            val name = sharedPreferences.getString("firstname", "")!!
            // A missing residence becomes the string "-1", which turns back into id -1 in the
            // saved profile.
            val residence = sharedPreferences.getInt("residence", -1).toString()
            val email = sharedPreferences.getString("email", "")
            payload.put("fos_user_registration_form", JSONObject().apply {
                put("firstname", name)
                put("birthday", if (profileBirthday != null) JSONObject().apply {
                    put("day", profileBirthday.dayOfMonth)
                    put("month", profileBirthday.monthValue)
                    put("year", profileBirthday.year)
                } else null)
                put("residence", residence)
                put("gender", gender)
                put("email", email)
                // A null password throws inside the block, and the catch then sends an empty
                // plainPassword and logs the error.
                try {
                    with(activity.password!!) {
                        put("plainPassword", JSONObject().apply {
                            // The same password fills both the first and second fields of the
                            // pair.
                            put("first", this@with)
                            put("second", this@with)
                        })
                    }
                } catch (e: Exception) {
                    put("plainPassword", "")
                    AppLog.e(null, e)
                }
                // The username is the stored email, read a second time from preferences.
                put("username", sharedPreferences.getString("email", ""))
            })

            val now = System.currentTimeMillis()
            // As a side effect, the profile is stored locally with an empty residence name and
            // info and the current time in milliseconds.
            UserProfileStore.saveProfile(ModelProfile(
                firstname = name,
                gender = gender,
                birthdate = profileBirthday,
                residence = ModelProfile.Residence(id = residence.toInt(), name = ""),
                email = email!!,
                info = "",
                timestamp = now
            ))
            return payload
        }
    }

    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        CrashlyticsLogger.setKey("activity", "RegistrationActivity")
        setContentView(binding.root)
        window.setBackgroundDrawableResource(R.drawable.onboarding_start_bg)
        // The credentials and data fragments are looked up first in the bundle and then by tag,
        // but the end fragment is looked up only in the bundle; the keys are class names, matching
        // onSaveInstanceState.
        if (state != null) {
            credentialsFragment = supportFragmentManager.getFragment(state, RegistrationDataFragment::class.java.name) as RegistrationDataFragment?
                ?: supportFragmentManager.findFragmentByTag(RegistrationDataFragment::class.java.name) as RegistrationDataFragment?
            dataFragment = supportFragmentManager.getFragment(state, FillRegistrationFragment::class.java.name) as FillRegistrationFragment?
                ?: supportFragmentManager.findFragmentByTag(FillRegistrationFragment::class.java.name) as FillRegistrationFragment?
            endRegistrationFragment = supportFragmentManager.getFragment(state, EndRegistrationFragment::class.java.name) as EndRegistrationFragment?
        }

        // Only the credentials fragment is added at startup; the other two are only created here
        // until they are needed.
        if (credentialsFragment == null) {
            credentialsFragment = RegistrationDataFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, credentialsFragment!!, RegistrationDataFragment::class.java.name)
            }
        }

        if (dataFragment == null) {
            dataFragment = FillRegistrationFragment()
        }

        if (endRegistrationFragment == null) {
            endRegistrationFragment = EndRegistrationFragment()
        }

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        postToContentView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (!destroyed) {
            destroyed = true
        }
        super.onDestroy()
    }

    /**
     * MAIN thread mode makes finish run on the main thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishLoginEvent(event: FinishLoginEvent) {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This depends on onCreate having set all three fragments, and only fragments that are
        // added are written to the bundle.
        endRegistrationFragment!!.let { fragment ->
            if (fragment.isAdded) {
                supportFragmentManager.putFragment(outState, fragment::class.java.name, fragment)
            }
        }
        dataFragment!!.let { fragment ->
            if (fragment.isAdded) {
                supportFragmentManager.putFragment(outState, fragment::class.java.name, fragment)
            }
        }
        credentialsFragment!!.let { fragment ->
            if (fragment.isAdded) {
                supportFragmentManager.putFragment(outState, fragment::class.java.name, fragment)
            }
        }
        super.onSaveInstanceState(outState)
    }

    fun showEndRegistration() {
        // Returning early avoids committing a fragment transaction while the activity is
        // finishing.
        if (isFinishing) {
            return
        }
        val fragment = credentialsFragment!!
        (fragment.activity as? RegistrationActivity)?.apply {
            Subscription.getAppPrefs().edit(commit = false) {
                putString("email", fragment.binding.emailEt.text.toString())
            }
            password = fragment.binding.passwordEt.text.toString()
        }
        // Adding to the back stack makes Back return to the credentials fragment.
        supportFragmentManager.commit {
            setCustomAnimations(R.anim.animation_fragments_enter, R.anim.animation_fragments_exit, R.anim.animation_fragments_pop_enter, R.anim.animation_fragments_pop_exit)
            replace(R.id.fragmentContainer, dataFragment!!, FillRegistrationFragment::class.java.name)
            addToBackStack(null)
        }
    }

    // OnDateSelectedListener
    override fun onDateSelected(date: LocalDate?) {
        // A null date is ignored, and a date is ignored too if the end fragment reference is null.
        date?.let { endRegistrationFragment?.applyBirthday(it) }
    }

    override fun onBirthdayChanged(birthdate: LocalDate?) {
        // The picker opens on the current birthdate, or on no set date when that is null.
        DatePickerDialogFragment().apply {
            initialDate = birthdate
        }.show(supportFragmentManager, DatePickerDialogFragment::class.java.name)
    }

}
