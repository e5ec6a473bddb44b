package pagertx

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import io.realm.Realm

/** Stores the picture the profile sheet's pager shows on the profile (kind 6), so it opens there next time. */
class PagerTransaction(private val fragment: OtherProfileFragment, private val kind: Int) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (kind == 6) {
            fragment.dejavu?.pagerPosition = fragment.binding.viewPager.currentItem
        }
    }
}
