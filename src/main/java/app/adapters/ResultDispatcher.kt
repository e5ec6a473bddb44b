/*
 * Implements several unrelated callback interfaces in one class. The invoked method casts target
 * to the type it needs, and where one interface serves several uses, kind picks the branch. Beyond
 * target and kind no state is kept, so a dispatcher must only be handed to the interface whose
 * branch matches its target's type, or the cast throws ClassCastException. The branches write a
 * report file, parse a messaging registration reply, forward a deferred analytics provider, set up
 * the main view pager or the visitors list from LiveData, write to Realm, handle activity and
 * permission results, and record dropped events from a cursor.
 */
package app.adapters

import android.app.Activity
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import app.dispatch.SQLiteEventStore
import app.errorreport.ParamHolder
import app.eventlog.DroppedEvent
import app.inject.Deferred
import app.inject.Provider
import app.instrument.InstrumentFiles
import ge.Logger2
import app.login.MissingDataFragment
import app.zenrenix.MainNavigationListener
import app.zenrenix.MainPageChangeListener
import app.messaging.RegistrationRpc
import app.util.isFragmentActive
import app.visitors.VisitorsFragment
import app.visitors.VisitorsViewModel
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.login.phone.PhoneFragment
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import io.realm.Realm
import java.io.IOException
import java.util.Collections
import java.util.Objects

/**
 * Shared callback implementation; [kind] selects which behaviour runs for [target].
 */
class ResultDispatcher(
    val target: Any?,
    val kind: Int,
) : com.facebook.internal.m_2.a_2,
    SQLiteEventStore.SqlFunction,
    Deferred.DeferredHandler,
    Continuation<Any?, Any?>,
    ActivityResultCallback<Any?>,
    Observer<Any?>,
    Realm.Transaction {

    /**
     * kind is ignored here. Only when z is true is a report built from the string in target, and
     * it is written only if it has both a message and a timestamp; any exception from parsing or
     * writing is swallowed.
     */
    override fun d(z: Boolean) {
        val message = target as String?
        if (z) {
            try {
                val report = ParamHolder(message)
                if (report.message != null && report.timestamp != null) {
                    InstrumentFiles.writeFile(report.fileName, report.toString())
                }
            } catch (e: Exception) {
                // writing the report is best effort
            }
        }
    }

    /**
     * Kind 3 defers to the session coordinator helper; any other kind parses a registration reply
     * Bundle and returns a token string or throws IOException.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            3 -> SessionReportingCoordinator.a(target as SessionReportingCoordinator, task)
            else -> {
                // A null target throws NullPointerException before the task is read.
                Objects.requireNonNull(target as RegistrationRpc?)
                // getResult rethrows an IOException held by the failed task as is; a null Bundle
                // counts as the service being unavailable.
                val result = task.getResult(IOException::class.java) as Bundle?
                    ?: throw IOException("SERVICE_NOT_AVAILABLE")
                // registration_id is returned when present, otherwise the unregistered value; only
                // when both are missing is the error field examined.
                var token = result.getString("registration_id")
                if (token == null) {
                    token = result.getString("unregistered")
                    if (token == null) {
                        val error = result.getString("error")
                        // The RST error code gets its own INSTANCE_ID_RESET message; any other
                        // error string becomes the exception message unchanged.
                        if ("RST" == error) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (error != null) {
                            throw IOException(error)
                        }
                        // Neither a token nor an error: the reply is logged with a stack trace and
                        // reported as the service being unavailable.
                        Log.w("FirebaseMessaging", "Unexpected response: $result", Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                token
            }
        }
    }

    override fun handleDeferred(provider: Provider) {
        AnalyticsDeferredProxy.a(target as AnalyticsDeferredProxy, provider)
    }

    /**
     * Kind 9 sets up the main activity's view pager when the page change callback is emitted; any
     * other kind rebuilds the visitors list.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            9 -> {
                val activity = target as MainActivity
                val pageChangeCallback = value as ViewPager2.OnPageChangeCallback
                Logger2.log("initViewPager")
                activity.viewPagerAdapter = MainActivity.ViewPagerAdapter(activity)
                activity.binding.viewPager.isUserInputEnabled = false
                activity.binding.viewPager.adapter = activity.viewPagerAdapter
                // Keeps up to four pages on each side of the current one alive, so switching pages
                // does not recreate them.
                activity.binding.viewPager.offscreenPageLimit = 4
                activity.binding.bottomNavigation.setOnItemSelectedListener(MainNavigationListener(activity, 1))
                // Page changes reach the emitted callback first, then the activity's own listener,
                // in registration order.
                activity.binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
                activity.binding.viewPager.registerOnPageChangeCallback(MainPageChangeListener(activity))
                // The second tab opens when the launch intent asks for popular or the settings
                // default stream is popular; otherwise the first tab is selected.
                if (!activity.intent.getBooleanExtra("is_popular", false) &&
                    activity.settings.default_posts_stream != "popular"
                ) {
                    Logger2.log("binding.tabs a near")
                    activity.binding.tabs.getTabAt(0)?.select()
                } else {
                    Logger2.log("binding.tabs a popular")
                    activity.binding.tabs.getTabAt(1)?.select()
                }
            }
            else -> {
                val fragment = target as VisitorsFragment
                @Suppress("UNCHECKED_CAST")
                val visitors = value as MutableList<ModelRealmVisitor>
                val adapter = fragment.visitorsAdapter
                // The adapter list is rebuilt from scratch on every emission.
                adapter.items.clear()
                adapter.hasSingleVisitor = false
                // a single visitor is shown twice
                if (visitors.size > 1) {
                    // The emitted list is changed in place: with two or more visitors the first
                    // two swap, so [A, B, C] becomes [B, A, C].
                    Collections.swap(visitors, 0, 1)
                } else if (visitors.size == 1) {
                    // [A] becomes [A, A] with hasSingleVisitor set; an empty list leaves the
                    // adapter empty with the flag false.
                    adapter.hasSingleVisitor = true
                    visitors.add(visitors[0])
                }
                adapter.items.addAll(visitors)
                adapter.notifyDataSetChanged()
                // The refresh spinner is stopped only while the fragment counts as active.
                if (fragment.isFragmentActive()) {
                    fragment.binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Runs inside a Realm transaction. Kind 10 inserts the item or overwrites the stored copy with
     * the same primary key.
     */
    override fun execute(realm: Realm) {
        when (kind) {
            10 -> {
                val item = target as ModelHyperItemBase
                realm.copyToRealmOrUpdate(item)
            }
            else -> {
                // Any other kind queries visitors by user_id with the view model's userId and
                // clears the revealed flag on the result; a null result throws
                // NullPointerException.
                val viewModel = target as VisitorsViewModel
                val visitor = realm.where(ModelRealmVisitor::class.java)
                    .h("user_id", viewModel.userId)
                    .k()!!
                (visitor as ModelRealmVisitor).setRevealed(false)
            }
        }
    }

    /**
     * Kinds 5, 6 and 7 act only on RESULT_OK; any other kind reads the result as a map from
     * permission name to granted flag.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            5 -> {
                val fragment = target as ChatsFragment
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // On success every overlay view of the chat fragment is hidden and its pending
                    // runnable, if set, is removed from the list view.
                    for (view in fragment.overlayViews()) {
                        view.visibility = View.GONE
                    }
                    if (fragment.pendingRunnable != null) {
                        fragment.binding.recyclerView.removeCallbacks(fragment.pendingRunnable)
                    }
                }
            }
            6 -> {
                val fragment = target as MissingDataFragment
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val profile: ModelProfile = fragment.profile
                    // The intent data and the habitation extra are both asserted non-null, so a
                    // RESULT_OK without them throws NullPointerException.
                    val city = activityResult.data!!.getParcelableExtra<Parcelable>("habitation")!!
                    // The picked city becomes the profile residence, which the fragment then
                    // displays.
                    profile.residence = (city as ModelCity).asResidence()
                    fragment.showResidence(fragment.profile.residence)
                }
            }
            7 -> {
                val fragment = target as PhoneFragment
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val credential = activityResult.data!!
                        .getParcelableExtra<Parcelable>("com.google.android.gms.credentials.Credential")!!
                    // The credential id is read as a phone number and a leading + and then a
                    // leading 00 are stripped, so +4912345678 and 004912345678 both become
                    // 4912345678.
                    var id = (credential as Credential).id
                    if (id.startsWith('+')) {
                        id = id.substring(1)
                    }
                    if (id.startsWith("00")) {
                        id = id.substring(2)
                    }
                    // country calling codes are one to three digits long
                    val countryCode = if (PhoneFragment.THREE_DIGIT_CODES.contains(id.substring(0, 3))) {
                        id.substring(0, 3)
                    } else if (PhoneFragment.TWO_DIGIT_CODES.contains(id.substring(0, 2))) {
                        id.substring(0, 2)
                    } else if (PhoneFragment.ONE_DIGIT_CODES.contains(id.substring(0, 1))) {
                        id.substring(0, 1)
                    } else {
                        ""
                    }
                    // Three, then two, then one digit prefixes are tried: for 4912345678, if 491
                    // is not listed but 49 is, countryCode is 49 and number is 12345678. With no
                    // match the whole id goes into number and the country picker is left
                    // unchanged.
                    val number = id.substring(countryCode.length)
                    fragment.binding.phoneInput.setText(number)
                    if (countryCode.isNotEmpty()) {
                        fragment.binding.countryPicker.setCountryForPhoneCode(countryCode.toInt())
                    }
                }
            }
            else -> {
                val activity = target as ActivateGpsActivity
                @Suppress("UNCHECKED_CAST")
                val permissions = result as Map<String, Boolean>
                Logger2.log("requestPermissionLauncher")
                // Every permission granted: the activity finishes with RESULT_OK and its GPS
                // result.
                if (!permissions.containsValue(false)) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finishWith(activity.gpsResult())
                } else if (System.currentTimeMillis() - activity.requestPermissionsStart < 200L) {
                    // an answer this fast means the system denied without asking
                    Logger2.log("requestPermissionLauncher requestPermissionsStart < 200")
                    // requestPermissionsStart must be set before each launch, since this check
                    // measures from it.
                    activity.onPermissionsAutoDenied()
                } else if (activity.permissionRequestCount < 2 && !activity.permissionsBlocked) {
                    activity.permissionRequestCount++
                    activity.requestPermissionsStart = System.currentTimeMillis()
                    val denied = permissions.filterValues { !it }
                    val toRequest = denied.keys.toTypedArray()
                    Logger2.log("requestPermissions(${toRequest.joinToString()})")
                    activity.launchPermissionRequest(toRequest)
                } else {
                    Logger2.log("requestPermissionLauncher else")
                    // Once retries run out or permissions are blocked, the activity still finishes
                    // with RESULT_OK and its GPS result.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finishWith(activity.gpsResult())
                }
            }
        }
    }

    /**
     * Each cursor row gives a count in column 0 and a log source in column 1, and that many events
     * are recorded as dropped for MAX_RETRIES_REACHED. Rows are read from the cursor's current
     * position, the cursor is not closed here, and the result is always null.
     */
    override fun apply(input: Any?): Any? {
        val store = target as SQLiteEventStore
        val cursor = input as Cursor
        while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            val logSource = cursor.getString(1)
            store.recordDroppedEvents(count, DroppedEvent.Reason.MAX_RETRIES_REACHED, logSource)
        }
        return null
    }
}
