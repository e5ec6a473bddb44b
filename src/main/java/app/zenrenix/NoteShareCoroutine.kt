/*
 * Handles a note's overflow menu choice: share sends a plain-text SEND intent through a chooser,
 * report spam calls the holder's reportNote, and any other item does nothing. Own notes and other
 * notes get the same subject but different share text.
 */
package app.zenrenix

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.MenuItem
import de.tallator.bibflirt.R
import toast.ToastHelper
import app.util.AppContext2

internal suspend fun noteShareCoroutine(menuItem: MenuItem, holder: NoteAdapter.NoteViewHolder) {
    val menuItemId = menuItem.itemId
    if (menuItemId == R.id.menu_item_share) {
        val shareIntent = Intent("android.intent.action.SEND")
        shareIntent.type = "text/plain"
        // zenreNix must be non-null here. Own and other notes share the same subject but get
        // different text. Other notes also require a non-null share_url.
        val text2: String = if (holder.item.zenreNix!!.is_own) {
            shareIntent.putExtra(
                "android.intent.extra.SUBJECT",
                holder.adapter.activity.resources.getText(R.string.stream_share_mylovenote_subject)
            )
            // Own notes format the share text from the activity's resources.
            holder.adapter.activity.resources.getString(
                R.string.stream_share_mylovenote_text, holder.item.zenreNix!!.share_url
            )
        } else {
            shareIntent.putExtra(
                "android.intent.extra.SUBJECT",
                holder.adapter.activity.resources.getText(R.string.stream_share_mylovenote_subject)
            )
            AppContext2.getFormattedAppString(R.string.stream_share_zenrenix_text, holder.item.zenreNix!!.share_url!!)
        }
        shareIntent.putExtra("android.intent.extra.TEXT", text2)
        try {
            val m = holder.adapter.activity
            // The chooser title uses the zenrenix subject string, unlike the subject extra; the
            // chooser is started for result with request code 1234.
            m.startActivityForResult(
                Intent.createChooser(shareIntent, m.resources.getText(R.string.stream_share_zenrenix_subject)), 1234
            )
        } catch (e1: ActivityNotFoundException) {
            // When no activity can handle the chooser, the failure is shown as a toast instead of
            // being thrown.
            ToastHelper.show(R.string.misc_error_sharing_failed, "resources.getText(id)", 0)
        }
    } else if (menuItemId == R.id.menu_item_report_spam) {
        holder.reportNote()
    }
}
