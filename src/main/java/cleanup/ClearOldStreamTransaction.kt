package cleanup

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import io.realm.Realm

/*
 * Written for the build: the headless stream loader clears the last session's ad rows with this
 * transaction when it starts; the first commit lacks it.
 */

/** Deletes the ad rows a previous session put into the stream; new ads are placed after loading. */
object ClearOldStreamTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        for (type in arrayOf(
            ModelHyperItemBase.TYPE_AD_FB_DEJAVU, ModelHyperItemBase.TYPE_AD_FB_NOTES,
            ModelHyperItemBase.TYPE_AD_SPOTTED_DEJAVU, ModelHyperItemBase.TYPE_AD_SPOTTED_NOTES
        )) {
            realm.where(ModelHyperItemBase::class.java).equalTo("type", type).findAll().deleteAllFromRealm()
        }
    }
}
