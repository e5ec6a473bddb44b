/*
 * Decides whether to ask the user for a rating and, if so, shows DialogFragmentAppRater ten
 * seconds later. Its state lives in the "app_rater" preferences: a stored version code, launch and
 * event counters, a start time, and a show_again flag. Each call updates the counters first, then
 * checks the 24-hour wait and the thresholds. Only then does it launch a coroutine that checks the
 * activity and flags again before showing. Showing clears show_again, and a dismissal resets the
 * counters and the clock.
 */
package de.tallator.bibflirt.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import androidx.fragment.app.FragmentActivity
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.ui.dialogs.DialogFragmentAppRater
import g.a.a.f.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

object AppRater {

    @JvmStatic
    fun maybeShowRateDialog(source: Source) {
        val isLaunch = source === Source.LAUNCH
        val isChat = source === Source.CHAT
        val sourceName = when (source) {
            Source.LAUNCH -> "launch"
            Source.CHAT -> "chat"
            Source.MATCH -> "match"
        }

        val applicationMain = get<Application>(Application::class.java) as ApplicationMain
        val prefs = applicationMain.getSharedPreferences("app_rater", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // While a dialog is shown and not yet dismissed, every call stops here without counting
        // anything.
        if (!prefs.getBoolean("show_again", true)) return

        val versionCode = prefs.getInt("version_code", 0)

        // A stored code of zero means no state yet, so the 24-hour clock starts now and a fresh
        // install waits a full day.
        if (versionCode == 0) {
            editor.putInt("version_code", 9529)
            editor.putLong("date_new_update_launch", System.currentTimeMillis())
            editor.putBoolean("show_again", true)
        } else if (9529 > versionCode) {
            editor.putInt("version_code", 9529)
            editor.putInt("launch_count", 3)
            editor.putBoolean("show_again", true)
        }

        // prefs returns pre-edit values until apply, so the primed 3 is repeated here: after an
        // update the count becomes 4, otherwise the stored count plus one.
        if (isLaunch)
        //Launch count
            editor.putInt("launch_count", (if (versionCode != 0 && 9529 > versionCode) 3 else prefs.getInt("launch_count", 0)) + 1)
        else
        //Event count
            editor.putInt("event_count", prefs.getInt("event_count", 0) + 1)

        // apply updates the in-memory values at once, so the reads below see the new counts.
        editor.apply()

        val connectedLaunch = System.currentTimeMillis() >= prefs.getLong("date_new_update_launch", 0) + TimeUnit.HOURS.toMillis(
                24
        )

        // Example: with launch_count 3 stored and a day passed, a launch makes it 4 > 3. A CHAT
        // source qualifies by itself.
        if (connectedLaunch && (prefs.getInt("launch_count", 0) > 3 || prefs.getInt(
                        "event_count",
                        0
                ) > 3 || isChat)
        ) {

            GlobalScope.launch (f_2.a_4 + Dispatchers.Main) {

                try {

                    Timber.d("start")

                    delay(
                            DateUtils.SECOND_IN_MILLIS * 10
                    )

                    val activity: Activity? = applicationMain.currentActivity()

                    if (activity != null && !activity.isFinishing && activity is FragmentActivity) {

                        // show_again is read again because another call may have shown a dialog
                        // during the delay.
                        if (!applicationMain.isRateBlocked && prefs.getBoolean("show_again", true)) {

                            val extra = Bundle()
                            extra.putString("extra_source", sourceName)

                            val appRater = DialogFragmentAppRater.newInstance(extra)
                            appRater.dismissListener = object :
                                DialogFragmentAppRater.DismissListener {
                                override fun onDismissed() {
                                    // Another prompt then needs 24 more hours and more than 3 new
                                    // launches or events, or a CHAT call.
                                    prefs.edit()
                                        .putLong("date_new_update_launch", System.currentTimeMillis())
                                        .putBoolean("show_again", true)
                                        .putInt("launch_count", 0)
                                        .putInt("event_count", 0)
                                        .apply()
                                }
                            }

                            appRater.show(
                                activity.supportFragmentManager,
                                DialogFragmentAppRater::class.java.simpleName
                            )

                            prefs.edit().putBoolean("show_again", false).apply()
                        }
                    }
                } catch (e: InterruptedException) {
                    // An IllegalStateException from a fragment transaction after state saving is
                    // logged rather than crashing.
                    Timber.e(e)
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                } catch (e: ClassCastException) {
                    Timber.e(e)
                }
            }
        }
    }

    enum class Source {
        LAUNCH, CHAT, MATCH
    }
}
