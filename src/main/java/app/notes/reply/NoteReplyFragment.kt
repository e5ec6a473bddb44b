/*
 * Shows a received flirt message and lets the user type and send a reply, charging the reply
 * against the user's credits. A send click refreshes credits from the server, then
 * checkCreditsThenSend either sends the reply or opens the purchase screen; a successful purchase
 * result clicks send again and restarts the whole path. The fields credits and dialog are shared
 * by all these steps, and the send button is disabled while a request runs and enabled again on
 * failure. After a successful reply the local credit count is reduced, this activity finishes and
 * the chat screen opens.
 */
package app.notes.reply

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.binding.ChatFlirtMessageCurrentUserCellBinding
import app.binding.FragmentLantariaBinding
import app.events.CreditsEvent
import app.ui.base.LoggingFragment
import app.util.AppContext
import app.util.ClickThrottle
import app.util.ProgressDialogFactory
import app.core.dismissSafely
import app.util.isFragmentActive
import app.util.lifecycleOf
import app.util.viewFinder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelLantaRia
import de.tallator.bibflirt.models.payment.ModelCredits
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import kotlinx.coroutines.launch
import pusher.AppConfig
import timber.log.Timber
import tracking.async.launchContext

class NoteReplyFragment : LoggingFragment(R.layout.fragment_lantaria) {

    private val binding by viewFinder(FragmentLantariaBinding::bind)
    /**
     * The single progress dialog used by showProgress and dismissProgress; a new one is made only
     * when none is showing.
     */
    private var dialog: Dialog? = null
    private var flirtId = 0
    private var source: String? = null
    /**
     * Stays null until a getCredits call succeeds; checkCreditsThenSend fetches again while it is
     * null.
     */
    private var credits: ModelCredits? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment requires arguments; the !! throws if they are missing.
        val flirtMessage = arguments!!.getString("key_flirtmessage")
        flirtId = arguments!!.getInt("key_flirt_id")
        source = arguments!!.getString("key_source")
        // Inflated without attaching to the parent, then added explicitly so the message appears
        // above the reply field.
        val cell = ChatFlirtMessageCurrentUserCellBinding.inflate(layoutInflater, binding.messageLl, false)
        cell.message.text = flirtMessage
        binding.messageLl.addView(cell.root)
        binding.replyEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The watcher can fire after the view is gone, when binding must not be touched.
                if (!isFragmentActive) return
                // Whitespace-only text leaves the button disabled, since that text is trimmed
                // before sending.
                binding.sendBtn.isEnabled = (editable.toString().isNotBlank())
            }
        })
        // Starts disabled; afterTextChanged enables it once the text is non-blank.
        binding.sendBtn.isEnabled = false
        // Fetches credits without sending. showProgress disables the button and
        // dismissProgress(false) leaves it disabled, so only typed text enables it again.
        makeCreditsRequest(false)
        binding.sendBtn.setOnClickListener(ClickThrottle(200L, listener = SendClickListener(this)))
    }


    /**
     * Marks the activity's "Sent" event property, disables the button and always refreshes credits
     * before deciding whether to send.
     */
    private class SendClickListener(private val fragment: NoteReplyFragment) : (View) -> Unit {
        override fun invoke(view: View) {
            val activity = fragment.activity!! as NoteReplyActivity
            activity.eventProperties["Sent"] = "Yes"
            fragment.binding.sendBtn.isEnabled = false
            fragment.makeCreditsRequest(true)
        }
    }

    /**
     * Stores the fetched credits and saves the balance through AppConfig. It then posts a
     * CreditsEvent built from the "credits" and "direct_msg_price" values read back from prefs,
     * and on the send path continues to checkCreditsThenSend.
     */
    private fun makeCreditsRequest(checkCreditsAfter: Boolean) {
        lifecycleOf(this).launch {
            val c = activity!!
            showProgress(this@NoteReplyFragment, c, null)
            try {
                val newCredits = MyRetrofit.api().getCredits()
                dismissProgress(false)
                credits = newCredits
                val editor = AppConfig.prefs().edit()
                AppConfig.putValue(editor, credits!!.balance)
                editor.apply()
                val sharedPref = AppConfig.prefs()
                // This local Int hides the credits field for the rest of the block.
                val credits = sharedPref.getInt("credits", 0)
                val chatPrice = sharedPref.getInt("direct_msg_price", 0)
                nd.b_2.b().i(CreditsEvent(credits, chatPrice))
                if (checkCreditsAfter) checkCreditsThenSend(this@NoteReplyFragment)
            } catch (e: Exception) {
                // On failure, credits keeps its old value; on the send path the send button is
                // enabled again and the connectivity message is shown.
                Timber.e(e)
                // Enables the button again only on the send path.
                dismissProgress(checkCreditsAfter)
                if (checkCreditsAfter) {
                    h8.b_2.f(
                        AppContext.get().resources.getText(R.string.misc_error_connectivity_misc),
                        0
                    ).show()
                }
            }
        }
    }

    @Suppress("unused", "deprecation")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(i: Int, i1: Int, intent: Intent?) {
        super.onActivityResult(i, i1, intent)
        // Returning from the purchase screen always enables the button again.
        dismissProgress(true)
        // Matches the request code passed to startActivityForResult in checkCreditsThenSend.
        if (i == 24692) {
            if (i1 == Activity.RESULT_OK) {
                // The button was just enabled, so this reruns the click path and fetches the
                // balance again after the purchase.
                binding.sendBtn.performClick()
            }
        }
    }

    private fun sendNoteReply() = lifecycleOf(this).launch(launchContext) {
        showProgress(
            this@NoteReplyFragment,
            activity!!,
            context!!.resources.getString(R.string.activity_direct_msg_dialog_2)
        )
        val modelLantaRia = ModelLantaRia()
        // Trimmed, matching the non-blank check that enables the button.
        modelLantaRia.reply_text = binding.replyEt.text.toString().trim()
        val modelLantaRiaResponseResponse = try {
            MyRetrofit.api().replyToFlirt(flirtId, source, modelLantaRia)
        } catch (e: Exception) {
            Timber.e(e)
            dismissProgress(true)
            h8.b_2.f(
                AppContext.get().resources.getText(R.string.misc_error_connectivity_misc),
                0
            ).show()
            // Leaves credits untouched when the request throws.
            return@launch
        }
        val context: Activity = activity!!
        if (modelLantaRiaResponseResponse.a.t) {
            // Free replies are used before coins. Example: free_replies 1 becomes 0 with the
            // balance unchanged; with free_replies 0, balance 50 and price 10, the balance becomes
            // 40, is saved under "credits" and is posted.
            if (credits!!.free_replies > 0) {
                credits!!.free_replies = credits!!.free_replies - 1
            } else {
                credits!!.balance = credits!!.balance - credits!!.message_reply_price
                val editor: SharedPreferences.Editor = AppConfig.prefs().edit()
                AppConfig.putValue(editor, credits!!.subscribed_until)
                editor.putInt(
                    "credits",
                    credits!!.balance
                ).apply()
                val eventBus = nd.b_2.b()
                val balance = credits!!.balance
                val directMessagePrice = credits!!.direct_message_price
                eventBus.i(CreditsEvent(balance, directMessagePrice))
            }
            dismissProgress(true)
            // Finishes the reply screen before opening the chat with the chat id from the
            // response.
            context.finish()
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("chat_id", modelLantaRiaResponseResponse.b!!.chat)
            intent.putExtra("is_current_user", false)
            startActivity(intent)
        } else {
            dismissProgress(true)
            h8.b_2.f(
                AppContext.get().resources.getText(R.string.misc_error_connectivity_misc),
                0
            ).show()
        }
    }

    /**
     * Always dismisses the dialog. The button is enabled only when the flag is true and the
     * fragment is still active.
     */
    private fun dismissProgress(withSubscribeButtonAfter: Boolean) {
        dismissSafely(dialog)
        if (!isFragmentActive) return
        if (withSubscribeButtonAfter) {
            binding.sendBtn.isEnabled = true
        }
    }

    companion object {

        /**
         * Example: not subscribed, price 10, balance 5 opens the purchase screen. A balance of 10
         * sends, since only a price strictly greater than the balance blocks it. Subscribed users
         * send without a balance check.
         */
        private fun checkCreditsThenSend(f: NoteReplyFragment) {
            if (f.credits == null) {
                // We don't have credits loaded (yet). Load them:
                f.makeCreditsRequest(true)
            } else {
                if (f.credits!!.isSubscribed) f.sendNoteReply() else {
                    // Not enough coins for the reply: open the purchase screen first
                    if (f.credits!!.message_reply_price > f.credits!!.balance) {
                        val intent = IabActivity.createIntent(f.context!!).putExtra("payment_for", 2)
                        f.startActivityForResult(
                            intent, 24692
                        )
                    } else {
                        f.sendNoteReply()
                    }
                }
            }
        }

        private fun showProgress(f: NoteReplyFragment, ctx: Context, message: String?) {
            // Prevents a second dialog when one is already showing; in that case the button state
            // is left as it is.
            if (f.dialog == null || !f.dialog!!.isShowing) {
                f.dialog = ProgressDialogFactory.createProgressDialog(ctx, message)
                // The dialog is still created when the fragment is inactive; only the button
                // update is skipped.
                if (!f.isFragmentActive) return
                f.binding.sendBtn.isEnabled = false
            }
        }
    }
}
