package realmtx

import androidx.collection.valueIterator
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import io.realm.Realm
import io.realm.RealmList

/**
 * Realm transactions of the profile sheet. Kind 11 puts a profile's encounters latest first; kind
 * 12 stores the viewer's own profile as a dejavu, so their own profile can be shown like any other.
 */
class RealmTransactionLambda private constructor(private val target: Any, private val kind: Int) : Realm.Transaction {

    constructor(encounters: RealmList<ModelEncounter>, kind: Int) : this(encounters as Any, kind)

    constructor(fragment: OtherProfileFragment, kind: Int) : this(fragment as Any, kind)

    override fun execute(realm: Realm) {
        when (kind) {
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val encounters = target as RealmList<ModelEncounter>
                val latestFirst = encounters.sortedByDescending { it.date }
                encounters.clear()
                encounters.addAll(latestFirst)
            }
            12 -> {
                val fragment = target as OtherProfileFragment
                val own = fragment.profile
                val pictures = RealmList<String>()
                own.pictures.valueIterator().forEach { picture -> picture.path?.let { pictures.add(it) } }
                fragment.dejavu = realm.copyToRealmOrUpdate(
                    ModelHyperDejavu(
                        uri = "djv:" + own.id,
                        user_id = own.id,
                        firstname = own.firstname,
                        gender = own.gender,
                        age = own.age,
                        sizeincm = own.sizeincm,
                        eyecolor = own.eyecolor,
                        haircolor = own.haircolor,
                        info = own.info,
                        habitation = own.residence?.name,
                        profile_picture = own.profilepicturepath,
                        pictures = pictures,
                    )
                )
            }
        }
    }
}
