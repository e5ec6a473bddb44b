/*
 * Handles the save click on the discovery preferences screen: clears the stored visitor records,
 * posts the profile to the server when it has an id, stores the discovery preferences locally and
 * finishes the activity with RESULT_OK. The post runs asynchronously, so the activity finishes
 * without waiting for the response.
 */
package app.profile.settings

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import app.async.ExceptionHandlers
import app.core.AppScope
import app.core.RealmHolder
import app.core.UserProfileStore
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import io.realm.Realm
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import kotlinx.coroutines.launch

class SaveProfileClick(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        // Every ModelRealmVisitor is deleted in one transaction on each click, whether or not the
        // profile gets posted.
        RealmHolder.realm.executeTransaction(Realm.Transaction { it.where(ModelRealmVisitor::class.java).findAll().deleteAllFromRealm() })
        if(activity.profile.hasId())
        {
            // The interested-in value comes from the current discovery preferences, so the posted
            // profile reflects the choice just made.
            activity.profile.interestedin = activity.discoveryPrefs.getInterestedGender()
            // The birthdate is split into year, month (monthValue, 1 to 12) and day of month; a
            // null birthdate sends a null Birthday.
            val b = activity.profile.birthdate.let {
                if(it != null)
                    ModelPostProfile.Birthday(it.year,
                            it.monthValue,
                            it.dayOfMonth)
                else null
            }

            val profileObject =
                ModelPostProfile(
                    null,
                    activity.profile.residence?.id,
                    activity.profile.eyecolor,
                    activity.profile.haircolor,
                    activity.profile.interestedin,
                    activity.profile.sizeincm,
                    activity.profile.bodyarts,
                    activity.profile.info,
                    activity.profile.gender,
                    b,
                    null,
                    null
                )
            // The request is launched on the app scope, so it outlives the finishing activity; the
            // store is updated only when the response has a body.
            AppScope.scope.launch(ExceptionHandlers.reportingHandler) {
                val res = MyRetrofit.api.postProfile(profileObject)
                res.body()?.let {
                    UserProfileStore.saveProfile(it)
                }
            }
        }
        // Preferences are saved locally even when the profile has no id and nothing is posted.
        DiscoveryPrefsStore.save(activity.discoveryPrefs)
        activity.setResult(RESULT_OK, Intent())
        activity.finish()
    }
}
