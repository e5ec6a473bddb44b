/*
 * Positive callback of the profile-picture upload dialog: starts ProfileActivity from the
 * fragment's activity, building the intent from the dialog builder's context.
 */
package notedetails

import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment
import de.tallator.bibflirt.ui.profile.my.ProfileActivity

internal class OpenProfileAction(
	private val fragment: NoteDetailsFragment,
	private val dialog: GeneralDialogFragment.Builder
) : () -> Unit {
	override fun invoke() {
		fragment.activity!!.startActivity(ProfileActivity.IntentBuilder.createIntent(dialog.context))
	}
}
