/*
 * Share button handler for a note. It builds a plain-text ACTION_SEND intent whose text embeds the
 * note's share_url and whose subject comes from resources, then opens a chooser from the
 * fragment's activity.
 */
package app.notes.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import app.util.ToastUtils
import de.tallator.bibflirt.R
import timber.log.Timber

class ShareNoteAction(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

    override fun invoke(v: View) {
        holder.apply {
            val intent = Intent(android.content.Intent.ACTION_SEND)
            intent.type = "text/plain"
            // This is outside the try, so a missing note throws instead of being caught.
            val note = item.note!!
            intent.putExtra(Intent.EXTRA_TEXT, adapter.activity.resources
                    .getString(R.string.stream_share_mylovenote_text, note.share_url))
            intent.putExtra(Intent.EXTRA_SUBJECT, adapter.activity.resources
                    .getString(R.string.stream_share_mylovenote_subject))
            try {
                adapter.fragment.activity!!.startActivityForResult(Intent.createChooser(intent, adapter.activity.resources
                        .getString(R.string.stream_share_mylovenote_subject)), 1234)
            } catch (ex: ActivityNotFoundException) {
                ToastUtils.show(R.string.misc_error_sharing_failed)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }
}
