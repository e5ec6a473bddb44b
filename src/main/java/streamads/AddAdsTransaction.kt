package streamads

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.ui.main.StreamFragmentHeadless
import io.realm.Realm

/*
 * Written for the build: the headless stream loader puts its Facebook ads into the stream with
 * this transaction; the first commit lacks it.
 */

/**
 * Puts one Facebook ad row into [rows] (newest first) per ad place of [headless]: [kind] 1 for the
 * people list, 0 for the notes list. An ad takes the sort_index just above the row it follows; a
 * place beyond the end of the list removes that ad row.
 */
class AddAdsTransaction(
    private val headless: StreamFragmentHeadless,
    private val rows: List<ModelHyperItemBase>,
    private val kind: Int
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val type = if (kind == 1) ModelHyperItemBase.TYPE_AD_FB_DEJAVU else ModelHyperItemBase.TYPE_AD_FB_NOTES
        for (i in 0 until minOf(headless.nativeAds.size, headless.adPlacementIds.size())) {
            val uri = type + i
            val index = headless.adPlacementIds.keyAt(i) - 1 - i
            if (index < 0 || index >= rows.size) {
                realm.where(ModelHyperItemBase::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm()
                continue
            }
            val anchor = rows[index].sort_index
            realm.copyToRealmOrUpdate(
                ModelHyperItemBase(uri = uri, type = type, sort_index = anchor + 1, timestamp = anchor + 1, adPosition = i)
            )
        }
    }
}
