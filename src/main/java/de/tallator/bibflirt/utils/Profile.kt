/*
 * Keeps the user's profile in memory, backed by JSON stored under "user_profile" in the user
 * prefs. The first getProfile call parses the stored JSON and tags crash reports and app events
 * with the profile id. If nothing is stored, it enqueues a download worker that waits for a
 * network and returns an empty ModelProfile. saveProfile merges into that same cached instance,
 * tags it again and writes the JSON back, so holders of the returned object see the change.
 */
package de.tallator.bibflirt.utils

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import app.core.CrashlyticsLogger as CrashReporter

import com.facebook.appevents.AppEventsLogger

import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.work.DownloadProfileWorker

import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object Profile : KoinComponent {

    private val context: Context by inject()

    /**
     * Kotlin's lazy keeps a value only after success, so if this block throws, the next access
     * runs it again.
     */
    private val cachedProfile: ModelProfile by lazy {
        val profileJson = Prefs.userPrefs.getString("user_profile", null)

        if (profileJson != null) {
            try {
                val profile: ModelProfile = Utils.gson.fromJson<ModelProfile>(profileJson, ModelProfile::class.java)
                // sets the user id for crash reports
                try {
                    CrashReporter.crashlytics.setUserId(profile.id.toString())
                } catch (e: IllegalStateException) {
                    Timber.w(e)
                }
                AppEventsLogger.setUserID(profile.id.toString())
                profile
            } catch (e: FatalException) {
                Timber.e(e)
                // A parse failure is logged and rethrown as a NullPointerException with the same
                // message, which also makes saveProfile throw when it reads the cache.
                throw NullPointerException(e.message)
            }
        } else {
            // no stored profile yet: schedule the worker once a network is available
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val request = OneTimeWorkRequestBuilder<DownloadProfileWorker>().setConstraints(constraints).build()
            // REPLACE drops any pending request under this unique name in favour of the new one.
            WorkManager.getInstance(context).enqueueUniqueWork("download_profile_tag", ExistingWorkPolicy.REPLACE, request)

            ModelProfile()
        }
    }

    fun getProfile(): ModelProfile {
        return cachedProfile
    }

    @JvmStatic
    fun saveProfile(profile: ModelProfile) {
        // The JSON is taken from the incoming profile, not from the merged cache.
        val jsonProfile = profile.createJsonObject(null).toString()
        cachedProfile.update(profile)
        try {
            CrashReporter.crashlytics.setUserId(cachedProfile.id.toString())
        } catch (e: IllegalStateException) {
            Timber.w(e)
        }
        AppEventsLogger.setUserID(cachedProfile.id.toString())
        Prefs.userPrefs.edit().apply {
            putString("user_profile", jsonProfile)
            // apply() writes to disk in the background and does not report failure.
            apply()
        }
    }
}
