/*
 * Handles a choice from a note's popup menu. Spam reports go to reportNoteSpam. Share builds a
 * plain-text send intent and shows it in a chooser. Own notes use the my-lovenote share text, and
 * other users' notes use the zenrenix text resolved through PriceFormatter; both get the same
 * subject. Any other item id does nothing.
 */
package de.tallator.bibflirt.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.MenuItem
import android.widget.Toast
import de.tallator.bibflirt.R
import app.core.PriceFormatter

suspend fun noteMenuActionCoroutine(item: MenuItem, holder: ZenreNixAdapter.NoteViewHolder) {

    when {
        item.itemId == R.id.menu_item_report_spam -> {
            reportNoteSpam(holder)
        }
        item.itemId == R.id.menu_item_share -> {
            val activity = holder.adapter.fragment
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            if (holder.note.is_own) {
                val shareText = activity.resources.getString(R.string.stream_share_mylovenote_text,
                        holder.note.share_url)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                val shareSubject = activity.resources.getString(R.string.stream_share_mylovenote_subject)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, PriceFormatter.instance
                        .getAppString(R.string.stream_share_zenrenix_text, holder.note.share_url!!))
                val shareSubject = activity.resources.getString(R.string.stream_share_mylovenote_subject)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            }

            try {
                // The chooser title comes from a different string than the EXTRA_SUBJECT set
                // above.
                val shareSubject = activity.resources.getString(R.string.stream_share_zenrenix_subject)
                activity.startActivityForResult(
                        Intent.createChooser(shareIntent, shareSubject),
                        1234)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(activity, activity.resources.getText(R.string.misc_error_sharing_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
