/*
 * Clears the fragment's dialogShowing flag, so another like prompt may open.
 */
package notedetails

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class ResetLikePending(private val fragment: NoteDetailsFragment) : () -> Unit {
  override fun invoke() {
    fragment.dialogShowing = false
  }
}
