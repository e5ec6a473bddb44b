/*
 * Likes the fragment's note on click, asking once for confirmation first. A saved preference flag
 * skips the prompt, and dialogShowing stops repeated taps from stacking prompts.
 */
package notedetails

import android.view.View
import app.dialog.GeneralDialogFragment
import d.DialogManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment
import timber.log.Timber

class VoteUpClick(private val fragment: NoteDetailsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    Timber.d("voteUpIv 1")
    // Clicks on a note the fragment already marks as liked do nothing.
    if (!fragment.liked) {
      Timber.d("voteUpIv 2")
      val preferences = pusher.AppConfig.getPreferences()
      val alreadyLiked = preferences.getBoolean("already_liked_note", false)

      if (alreadyLiked) {
        NoteDetailsFragment.voteUp(fragment)
      } else {
        if (!fragment.dialogShowing) {
          // Set before building, so a second tap while the prompt is open is ignored until
          // ResetLikePending clears it on dismiss.
          fragment.dialogShowing = true
          GeneralDialogFragment.Builder(fragment.activity!!)
            .setText(R.string.dialog_first_like_text)
            .setIconRes(R.drawable.ic_like_heart_white_32dp)
            .setIconColorFilterRes(R.color.white)
            .setIconBackgroundColor(
              b7.ThemeUtils.resolveColor(
                view,
                com.yalantis.ucrop.R.attr.colorPrimary
              )
            )
            .setCancelable(true)
            .setPositiveText(R.string.dialog_first_upvote_positive_msg)
            .let {
              // The positive action here confirms the like and saves the flag.
              it.setPositiveAction(MarkAlreadyLiked(fragment, preferences))
              // Dismissing the prompt only clears the guard; no vote is sent.
              it.setDismissAction(ResetLikePending(fragment))
              val dialog = it.build()
              DialogManager.show(it.context, dialog, it.context.supportFragmentManager)
            }
        }
      }
    }
  }
}
