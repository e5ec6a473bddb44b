/*
 * Dismiss callback of the first-like dialog: clearing isDirty lets VoteUpClickListener show that
 * dialog again on the next tap.
 */
package notedetails

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class ClearLikeDialogAction(
	private val fragment: NoteDetailsFragment
) : () -> Unit {
	override fun invoke() {
		fragment.isDirty = false
	}
}
