/*
 * Click handler for a note's upvote. The first time, it asks for confirmation in a dialog; after
 * the user prefs flag already_liked_note is set, it votes straight away. While adapter.voteChanged
 * is true, every click is dropped. pendingVote limits the app to one open first-like dialog per
 * holder. The dialog's positive callback gets the holder and userPrefs, and its dismiss callback
 * gets the holder.
 */
package de.tallator.bibflirt.ui.main

import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.FragmentManager
import api.Subscription
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import app.event.ImageLoaders
import logging.AppLog

internal class VoteUpClickListener(
    private val adapter: ZenreNixAdapter,
    private val holder: ZenreNixAdapter.NoteViewHolder
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        AppLog.printer.debug("voteUpIv 1")
        // Clicks are ignored while adapter.voteChanged is set. voteUpCoroutine clears it in its finally
        // block.
        if (!adapter.voteChanged) {
            AppLog.printer.debug("voteUpIv 2")
            val userPrefs: SharedPreferences = Subscription.userPrefs
            // A missing key reads as false, so a new user always sees the dialog first.
            if (userPrefs.getBoolean("already_liked_note", false)) {
                holder.voteUp()
            } else if (!holder.pendingVote) {
                // The flag is set before the dialog is built, so further clicks open no second
                // dialog until pendingVote is cleared again.
                holder.pendingVote = true
                val builder = GeneralDialogFragment.Builder(adapter.fragment)
                builder.textRes = R.string.dialog_first_like_text
                builder.iconRes = R.drawable.ic_like_heart_white_32dp
                builder.iconColorFilterRes = R.color.white
                // The icon background is resolved from the clicked view's theme attribute
                // colorPrimary.
                builder.iconBackgroundColor = ImageLoaders.resolveColor(it, R.attr.colorPrimary)
                builder.cancelable = true
                builder.positiveTextRes = R.string.dialog_first_upvote_positive_msg
                builder.onPositiveCallback = MarkNoteLikedAction(holder, userPrefs)
                builder.onDismissCallback = ClearDialogShownFlag(holder)
                val dialog = builder.build()
                val supportFragmentManager: FragmentManager = builder.context.supportFragmentManager
                app.dialog.DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
            }
        }
    }
}
