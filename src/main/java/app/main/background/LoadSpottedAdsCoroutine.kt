/*
 * Requests an ad placement for each configured spotted ad place and passes it, with its place
 * number, to viewModel.adState. It then runs two chains over ModelHyperItemBase records from
 * viewModel.realm, one on type "djv" and one on type "flirt", each shaped by the current discovery
 * preferences. Each chain's result is wrapped, together with the view model, in
 * TransactionDispatcher or ResultDispatchListener and handed to de.tallator.bibflirt.R.
 */
package app.main.background

import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import app.event.ImageLoaders
import app.callbacks.TransactionDispatcher
import app.listeners2.ResultDispatchListener

suspend fun loadSpottedAds(ads: ModelConfig.Ads, viewModel: MainViewModel) {
    // Places are fetched one after another; an exception from getAdPlacement ends the function
    // before either database chain runs.
    ads.spotted_ad_places.forEach {
        val place = it.value.toInt()
        viewModel.adState.b(
            place,
            MyRetrofit.getApi().getAdPlacement(place)
        )
    }
    val prefs = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()

    // Load dejavu from DB
    val result = viewModel.realm.b0(ModelHyperItemBase::class.java).run {
        a()
        a()
        i("type", "djv")

        between("age", prefs.minAge, prefs.maxDistance)

        // At most one gender is added: if women are not of interest, "male" is used even when men
        // are not either; with both flags set, no gender condition is added.
        if (!prefs.interestedInWomen) {
            i("gender", "male")
        } else if (!prefs.interestedInMen) {
            i("gender", "female")
        }

        f()
        f()
        p("sort_index")
        j()
    }
    de.tallator.bibflirt.R(TransactionDispatcher(4, viewModel, result))
    // Load spotted from DB
    val prefs2 = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()
    de.tallator.bibflirt.R(ResultDispatchListener(1, viewModel, viewModel.realm.b0(ModelHyperItemBase::class.java).run {
        a()
        i("type", "flirt")
        a()
        // The zenreNix.type condition is added only when exactly one of socializeMode and
        // missedConnections is set; both or neither add none.
        if (prefs2.socializeMode && !prefs2.missedConnections) {
            ImageLoaders.whereIn(this, "zenreNix.type", arrayOf("generalgps", "general"))
        } else if (!prefs2.socializeMode && prefs2.missedConnections) {
            i("zenreNix.type", "personal")
        }

        // As with the mode flags, a gender is added only when exactly one looking-for flag is set,
        // and a value goes to n only when exactly one match flag is set.
        if (prefs2.lookingForWomen && !prefs2.lookingForMen) {
            i("gender", "female")
        } else if (!prefs2.lookingForWomen && prefs2.lookingForMen) {
            i("gender", "male")
        }

        if (prefs2.matchWomen && !prefs2.matchMen) {
            n("male")
        } else if (!prefs2.matchWomen && prefs2.matchMen) {
            n("female")
        }

        f()
        o()
        g("zenreNix.is_own", true)
        f()
        p("sort_index")
        j()
    }))
}
