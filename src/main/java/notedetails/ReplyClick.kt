/*
 * Opens the reply screen for the fragment's note, but first makes sure the user has a profile
 * picture. The picture check runs until it succeeds once, after which pictureChecked stays true
 * and is skipped. Without a picture a prompt opens, whose dismiss action clears dialogShowing, and
 * the click ends there.
 */
package notedetails

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import d.DialogManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity

class ReplyClick(private val fragment: NoteDetailsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    if (!fragment.pictureChecked) {
      // Caching the result means a picture added later is noticed on the next click, while one
      // found once is never checked again.
      fragment.pictureChecked =
        fragment.profile.hasProfilePicture()

      if (
        !fragment.pictureChecked &&
        !fragment.dialogShowing
      ) {

        GeneralDialogFragment.Builder(fragment.activity!!)
          .setText(R.string.replylovenote_upload_profilepicture)
          .setIconRes(R.drawable.ic_warning_32dp)
          .setIconBackgroundRes(R.color.warning_red)
          .setCancelable(true)
          .setPositiveText(R.string.activity_dejavu_wink_picture_upload_now)
          .let {
            // The positive action opens the profile screen, where a picture can be added.
            it.setPositiveAction(
              OpenProfileAction(fragment, it)
            )
            it.setDismissAction(
              ResetPendingAction(fragment)
            )
            val dialog = it.build()
            DialogManager.show(it.context, dialog, it.context.supportFragmentManager)
          }
        // Returning here keeps the reply screen closed until the user has a picture.
        return

      } else if (fragment.dialogShowing) {
        // A prompt already open also blocks the reply.
        return
      }
    }


    fragment.run {
      fragment.activity!!
        .run {

          val intent2 = Intent(this, NoteReplyActivity::class.java)
          // The same note id goes under both key_id and key_flirt_id.
          item!!.zenreNix!!.id.run {
            intent2.putExtra("key_id", this)
            intent2.putExtra("key_flirt_id", this)
          }
          intent2.putExtra("key_source", "details")
          // Type "general" tracks and sends socialize; any other type, including null, sends
          // reconnect.
          if ("general" == item!!.zenreNix!!.type) {
            noteActivity!!.trackAction("socialize")
            intent2.putExtra("type", "socialize")
          } else {
            noteActivity!!.trackAction("reconnect")
            intent2.putExtra("type", "reconnect")
          }
          intent2.putExtra(
            "key_flirtmessage",
            item!!.zenreNix!!.message
          )

          startActivity(intent2)
        }
    }
  }
}
