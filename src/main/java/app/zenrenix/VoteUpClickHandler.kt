/*
 * Up-vote click handler: when the adapter is not voting, it votes at once if already_liked_note is
 * stored, and otherwise shows a confirmation dialog. That dialog's negative action runs
 * MarkNoteLikedAction, which votes and stores the flag; dismissing runs ClearLikeLockAction2.
 */
package app.zenrenix

import android.content.SharedPreferences
import android.view.View
import de.tallator.bibflirt.R
import app.dialog.GeneralDialogFragment
import pusher.AppConfig
import theme.getThemeColor
import timber.log.Timber

internal class VoteUpClickHandler(
    private val host: ZenreNixAdapter,
    private val holder: ZenreNixAdapter.LikedNoteHolder,
) : (View) -> Unit {
    override fun invoke(view: View) {
        Timber.d("voteUpIv 1")
        // While isVoting is true, the tap does nothing.
        if (!host.isVoting) {
            Timber.d("voteUpIv 2")
            val preferences: SharedPreferences = AppConfig.getForUser()
            if (preferences.getBoolean("already_liked_note", false)) {
                ZenreNixAdapter.LikedNoteHolder.voteUp(holder)
                return
            }
            // The first like is confirmed in a dialog
            if (!holder.voted) {
                holder.voted = true
                // The icon background takes colorPrimary from the clicked view's theme.
                GeneralDialogFragment.Builder(host.activity).setText(R.string.dialog_first_like_text).setIcon(
                    R.drawable.ic_like_heart_white_32dp, R.color.white
                ).setIconBackgroundColor(view.getThemeColor(com.yalantis.ucrop.R.attr.colorPrimary)).cancelable(cancelable = true)
                    .setPositiveText(R.string.dialog_first_upvote_positive_msg).setNegativeAction(
                        MarkNoteLikedAction(
                            holder, preferences
                        )
                    ).setDismissAction(
                        ClearLikeLockAction2(holder)
                    ).show()
            }
        }
    }
}
