/*
 * Loads the user's profile once, when the object is first touched, from the user_profile JSON in
 * user prefs. If no JSON is stored, it schedules a download and starts from an empty profile.
 * saveProfile merges into that same instance, so existing references see the update, and then
 * persists it.
 */
package app.core

import app.analytics2.Analytics
import api.Subscription
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.work.DownloadProfileWorker
import logging.AppLog

object UserProfileStore {
    @JvmField
    val profile: ModelProfile

    init {
        val json = Subscription.getUserPrefs().getString("user_profile", null)

        if (json != null) {

            try {
                profile = AppUtils.getGson().fromJson(json, ModelProfile::class.java)!!
            } catch (e: FatalException) {
                AppLog.e(null, e)
                throw NullPointerException(e.message)
            }

            Analytics.setUserId(profile.id.toString())
        } else {
            DownloadProfileWorker.DownloadProfileScheduler.enqueueDownload()
            profile = ModelProfile()
        }
    }

    fun saveProfile(profile: ModelProfile) {
        // The JSON is built from the argument before merging, so the saved text reflects the
        // argument rather than the merged profile.
        val json = profile.createJsonObject(null).toString()
        this.profile.update(profile)
        Analytics.setUserId(this.profile.id.toString())

        Subscription.getUserPrefs().edit().putString("user_profile", json).apply()
        Subscription.getAppPrefs().edit().putInt("_USERID", this.profile.id).apply()
    }
}
