/*
 * Holds the user's profile as a process-wide singleton, loaded on first access. A profile stored
 * in user prefs is parsed and sent as the analytics user id. Otherwise an empty profile is used
 * and a download job, which needs a network connection, is queued. saveProfile merges a new
 * profile into the held instance and persists it.
 */
package app.util

import androidx.core.content.edit
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.analytics.AnalyticsDispatcher
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.work.DownloadProfileWorker
import pusher.AppConfig
import timber.log.Timber

object ProfileHolder {
    val profile: ModelProfile
    init {
        val serialized = AppConfig.userPrefs().getString("user_profile", null)
        if (serialized != null) {
            try {
                profile = app.core.AppUtils.getGson().fromJson(serialized, ModelProfile::class.java)!!
            } catch (e: FatalException) {
                Timber.d(e)
                // A parse failure of this type aborts initialization of this object.
                throw NullPointerException(e.message)
            }
            AnalyticsDispatcher.setUserId(profile.id.toString())
        } else {
            val constraints: Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val workRequest = OneTimeWorkRequest.Builder(DownloadProfileWorker::class.java)
                    .setConstraints(constraints).build()
            WorkManager.getInstance(AppContext.get())
                    .enqueueUniqueWork("download_profile_tag", ExistingWorkPolicy.KEEP, workRequest)
            profile = ModelProfile()
        }
    }

    fun saveProfile(profile: ModelProfile) {
        // Serialized before the merge, so the stored JSON reflects the argument, not the merged
        // instance.
        val serialized = profile.createJsonObject(null).toString()
        ProfileHolder.profile.update(profile)
        AnalyticsDispatcher.setUserId(ProfileHolder.profile.id.toString())
        AppConfig.userPrefs().edit {
            putString("user_profile", serialized)
        }

        AppConfig.appPrefs().edit {
            putInt("_USERID", ProfileHolder.profile.id)
        }
    }
}
