package encountertx

import de.tallator.bibflirt.models.hyperlocal.ModelEncounter
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import io.realm.Realm
import io.realm.RealmList

/** Drops the encounters that have no position (kind 3): they cannot be pinned on the profile's map. */
class EncountersTransaction(
    private val kind: Int,
    private val encounters: RealmList<ModelEncounter>,
    private val fragment: OtherProfileFragment,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (kind == 3) {
            encounters.removeAll(encounters.filter { it.position == null })
        }
    }
}
