/*
 * Dispatches on the selected menu item's id. The spam entry delegates to the holder's report().
 * The share entry builds a plain-text SEND intent from the holder's note and launches it through a
 * system chooser. Share text and subject come from the adapter activity's string resources, with
 * the note's share_url as the format argument. Any other id does nothing.
 */
package de.tallator.bibflirt.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.MenuItem
import de.tallator.bibflirt.R
import kotlinx.coroutines.CoroutineScope


// Runs the action chosen from a love note's popup menu.
class NoteMenuActionCoroutine2(
    private val menuItem: MenuItem,
    private val holder: NotesAdapter.ZenreNixHolder
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (menuItem.itemId) {
            R.id.menu_item_report_spam -> {
                holder.report();
            }

            R.id.menu_item_share -> {
                val shareText: String
                val shareIntent: Intent = Intent("android.intent.action.SEND")
                    .apply {
                        this.setType("text/plain");
                        // The note must be present here, because !! throws before any intent is
                        // sent.
                        val zenreNix = holder.item.zenreNix!!
                        // Own notes and other notes get different share text templates, but both
                        // get the same subject string.
                        if (zenreNix.is_own) {
                            val activity = holder.adapter.activity
                            val formatArgs: Array<Any?> = arrayOfNulls<Any>(1)
                            formatArgs[0] = holder.item.zenreNix!!.share_url
                            shareText =
                                activity.resources.getString(R.string.stream_share_mylovenote_text, *formatArgs);
                            val subject: CharSequence =
                                holder.adapter.activity.resources.getText(R.string.stream_share_mylovenote_subject);
                            this.putExtra("android.intent.extra.SUBJECT", subject);
                        } else {
                            // In this branch share_url itself is also asserted non-null.
                            val formatArgs_1: Array<Any> = arrayOf(holder.item.zenreNix!!.share_url!!)
                            shareText =
                                holder.adapter.activity.resources.getString(R.string.stream_share_zenrenix_text, *formatArgs_1);

                            val subject_1: CharSequence =
                                holder.adapter.activity.resources.getText(R.string.stream_share_mylovenote_subject);
                            this.putExtra("android.intent.extra.SUBJECT", subject_1);
                        }
                    }
                // shareText is assigned in both branches of the apply block, so it is initialized
                // by this point.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                try {
                    val activity = holder.adapter.activity
                    val chooserTitle: CharSequence =
                        activity.resources.getText(R.string.stream_share_zenrenix_subject);
                    activity.startActivityForResult(
                        Intent.createChooser(shareIntent, chooserTitle),
                        1234
                    );
                } catch (e: ActivityNotFoundException) {
                    // If no activity can handle the chooser, a toast reports the failure instead
                    // of letting the exception escape.
                    app.core.showToast(R.string.misc_error_sharing_failed);
                }
            }

            else -> {
            }
        }
    }
}
