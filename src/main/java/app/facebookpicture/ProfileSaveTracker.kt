/*
 * On a save click, compares the fragment's stored profile with the values shown in the edit views.
 * It logs a "profile_edited" event naming each field that was added, removed or updated. It then
 * logs a "profile_created" summary of the stored profile and finally calls saveProfile. Both
 * events read the stored profile before saveProfile runs.
 */
package app.facebookpicture

import android.view.View
import app.analytics2.Analytics
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class ProfileSaveTracker(private val fragment: ProfileFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        val binding = fragment.binding
        val profile = fragment.profile
        val infoOld = profile.info
        // Removed means there was old text and the editor is now empty.
        val infoRemoved = !(infoOld).isNullOrEmpty() && binding.aboutEt.text.toString().isEmpty()

        val bodyartsRemoved = profile.bodyarts.isNotEmpty() && binding.bodyartsBtn.text.toString().isEmpty()

        val infoChanged = infoOld.orEmpty() != binding.aboutEt.text.toString()
        // A stored height of 0 means none was set, and that case is left to heightAdded. Example:
        // 180 stored with "181" shown counts as updated.
        val heightChanged = profile.sizeincm != 0 && profile.sizeincm.toString() != binding.heightBtn.text.toString()
        val eyeColorChanged = profile.eyecolor != binding.eyesBtn.text.toString()
        val hairColorChanged = profile.haircolor != binding.hairBtn.text.toString()
        // Body arts are compared as the stored list joined with ", ", so the button text must
        // match that format exactly.
        val bodyartsChanged = profile.bodyarts.joinToString(", ") != binding.bodyartsBtn.text.toString()
        val cityOld = profile.residence?.name
        val cityChanged = cityOld.orEmpty() != binding.cityTv.text.toString()

        val infoAdded = infoOld.isNullOrEmpty() && !binding.aboutEt.text.isNullOrEmpty()
        val heightAdded = profile.sizeincm == 0 && binding.heightBtn.text.isNotEmpty()
        val eyeColorAdded = profile.eyecolor.isEmpty() && binding.eyesBtn.text.isNotEmpty()
        val hairColorAdded = profile.haircolor.isEmpty() && binding.hairBtn.text.isNotEmpty()
        val bodyartsAdded = profile.bodyarts.isEmpty() && binding.bodyartsBtn.text.isNotEmpty()
        val cityAdded = cityOld.isNullOrEmpty() && binding.cityTv.text.isNotEmpty()

        // Added takes precedence over removed, and removed over changed. Example: an old bio "hi"
        // with an empty editor makes both infoRemoved and infoChanged true, and
        // "information_removed" is reported.
        val infoEdit = if (infoAdded) "information_added" else if (infoRemoved) "information_removed" else if (infoChanged) "information_updated" else null
        val heightEdit = if (heightAdded) "information_added" else if (heightChanged) "information_updated" else null
        val eyeColorEdit = if (eyeColorAdded) "information_added" else if (eyeColorChanged) "information_updated" else null
        val hairColorEdit = if (hairColorAdded) "information_added" else if (hairColorChanged) "information_updated" else null
        val bodyartsEdit = if (bodyartsAdded) "information_added" else if (bodyartsRemoved) "information_removed" else if (bodyartsChanged) "information_updated" else null
        val cityEdit = if (cityAdded) "information_added" else if (cityChanged) "information_updated" else null

        Analytics.logProfileEvent(
                fragment.requireContext(),
                "profile_edited",
                fragment.profile,
                *listOf(
                    "bio" to infoEdit,
                    "height" to heightEdit,
                    "height" to heightEdit,
                    "eye_color" to eyeColorEdit,
                    "hair_color" to hairColorEdit,
                    "other_information" to bodyartsEdit,
                    "city" to cityEdit,
                    "boost_type" to fragment.boostType
                ).filter { it.second != null }.toTypedArray()
        )
        // These flags describe the stored profile, not the edit views.
        Analytics.logEventWithPairs(
                fragment.activity,
                "profile_created",
                "medium_name" to fragment.mediumName,
                "interested_in" to fragment.profile.interestedin,
                "number_of_photos" to fragment.profile.pictures.size() + 1,
                "bio" to (fragment.profile.info != null),
                "height" to (fragment.profile.sizeincm > 0),
                "eye_color" to fragment.profile.eyecolor.isNotEmpty(),
                "hair_color" to fragment.profile.haircolor.isNotEmpty(),
                "other_information" to fragment.profile.bodyarts.isNotEmpty()
        )

        fragment.saveProfile()
    }
}
