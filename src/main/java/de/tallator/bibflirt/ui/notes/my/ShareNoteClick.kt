/*
 * Shares the note of a row in my notes as plain text. It builds a send intent holding the note's
 * share URL and a subject, then starts a chooser for it from the fragment's activity.
 */
package de.tallator.bibflirt.ui.notes.my

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import app.core.showToast
import de.tallator.bibflirt.R
import logging.AppLog

/**
 * The click listener for the share button on note items of the list of my notes.
 */
class ShareNoteClick(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

  override fun invoke(@Suppress("UNUSED_PARAMETER") view: View) {
    val adapter = holder.adapter
    val item = holder.item
    val note = item.note!!

    val sendIntent = Intent().apply {
      action = Intent.ACTION_SEND
      putExtra(
        Intent.EXTRA_TEXT,
        adapter.activity.resources.getString(
          R.string.stream_share_mylovenote_text,
          note.share_url
        )
      )
      putExtra(
        Intent.EXTRA_SUBJECT,
        adapter.activity.resources.getString(R.string.stream_share_mylovenote_subject)
      )
      type = "text/plain"
    }

    // If the fragment has no activity, the !! throws inside the try and the last catch only logs
    // it, so the user sees nothing.
    try {
      adapter.fragment.activity!!.startActivityForResult(
        Intent.createChooser(
          sendIntent,
          adapter.activity.resources.getString(R.string.stream_share_mylovenote_subject)
        ),
        1234
      )
    } catch (e: ActivityNotFoundException) {
      // Reached when startActivityForResult finds no activity for the intent.
      showToast(R.string.misc_error_sharing_failed)
    } catch (e: Exception) {
      AppLog.e(null, e)
    }
  }

}
