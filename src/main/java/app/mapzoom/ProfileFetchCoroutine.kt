/*
 * Fetches one dejavu profile from the API inside a coroutine, saves it to the activity's Realm,
 * then refreshes the activity's encounters view.
 */
package app.mapzoom

import io.realm.Realm
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.map.MapZoomActivity
import kotlinx.coroutines.CoroutineScope

class ProfileFetchCoroutine(private val profileId : Int, private val activity: MapZoomActivity, private val source: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val resp = MyRetrofit.api.getDejavuProfile(profileId, source)

        // A null body skips both the save and the refresh, so nothing changes on screen.
        resp.body()?.let { dejavuProfile: ModelHyperDejavu ->
            activity.realm.executeTransaction(Realm.Transaction { activity.realm.copyToRealmOrUpdate(dejavuProfile) })

            // Runs only after the transaction has finished, so the display follows the save.
            activity.showEncounters()
        }
    }
}
