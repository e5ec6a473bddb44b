/*
 * Fetches a spotted ad for each configured place id into model.adModels, then runs two Realm
 * queries over ModelHyperItemBase and hands each result to a transaction on the model's Realm. The
 * first query selects djv items inside the discovery age range and gender settings and goes to
 * MultiCallback with 2. The second selects flirt items filtered by note kind, author gender and
 * target gender, plus every item with zenreNix.is_own set, and goes to ResultsCallback with 3.
 * Both results are sorted by sort_index descending.
 */
package app.zenrenix

import a8.t_2
import app.callbacks.ResultsCallback
import app.dispatch.MultiCallback
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import io.realm.RealmQuery
import io.realm.Sort

class LoadSpottedAdsJob(
    private val ads: ModelConfig.Ads,
    private val model: MainViewModel
) {

    suspend fun run() {
        for ((_, value) in ads.spotted_ad_places) {
            // Place ids come from the map values, and the keys are ignored; a value that is not a
            // Number throws ClassCastException.
            val placeId = (value as Number).toInt()
            model.adModels.a(placeId, MyRetrofit.getApi().getSpottedAd(placeId))
        }

        val dejavuPrefs = DiscoveryPrefs.getInstance()

        val realm = model.getRealm()
        realm.checkIfValid()
        val query = RealmQuery(realm, ModelHyperItemBase::class.java)
        query.beginGroup()
        query.beginGroup()
        query.equalTo("type", "djv")
        query.between("age", dejavuPrefs.minAge, dejavuPrefs.maxAge)

        // Only one gender is filtered when the other one is switched off
        if (!dejavuPrefs.dejavuShowFemale) {
            query.equalTo("gender", Sex.male.name)
        } else if (!dejavuPrefs.dejavuShowMale) {
            query.equalTo("gender", Sex.female.name)
        }

        query.endGroup()
        query.endGroup()
        query.sort("sort_index", Sort.DESCENDING)
        val result = query.findAll()
        model.getRealm().executeTransaction(MultiCallback(model, result, 2))


        val prefs = DiscoveryPrefs.getInstance()

        val newRealm = model.getRealm()
        newRealm.checkIfValid()
        val newQuery = RealmQuery(newRealm, ModelHyperItemBase::class.java)
        newQuery.beginGroup()
        newQuery.equalTo("type", "flirt")
        newQuery.beginGroup()

        // When both or neither note kind is enabled, no type filter is added; the two gender pairs
        // below follow the same rule.
        if (prefs.showGeneralNotes && !prefs.showPersonalNotes) {
            t_2.u(newQuery, "zenreNix.type", arrayOf("generalgps", "general"), 0, 4)
        } else if (!prefs.showGeneralNotes && prefs.showPersonalNotes) {
            newQuery.equalTo("zenreNix.type", "personal")
        }


        if (prefs.notesFromFemale && !prefs.notesFromMale) {
            newQuery.equalTo("gender", Sex.female.name)
        } else if (!prefs.notesFromFemale && prefs.notesFromMale) {
            newQuery.equalTo("gender", Sex.male.name)
        }


        // The filter excludes only the opposite for_gender, so items with any other for_gender
        // value still match.
        if (prefs.notesForFemale && !prefs.notesForMale) {
            newQuery.notEqualTo("for_gender", Sex.male.name)
        } else if (!prefs.notesForFemale && prefs.notesForMale) {
            newQuery.notEqualTo("for_gender", Sex.female.name)
        }

        newQuery.endGroup()
        // Own notes are always included
        newQuery.or()
        newQuery.equalTo("zenreNix.is_own", true)
        newQuery.endGroup()

        newQuery.sort("sort_index", Sort.DESCENDING)
        val boo = newQuery.findAll()
        model.getRealm().executeTransaction(ResultsCallback(model, boo, 3))


    }
}
