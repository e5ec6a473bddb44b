/*
 * Lets the user answer a received note: it shows the note text, checks the credit balance with the
 * server and posts the typed reply, then opens the resulting chat on success. onViewCreated reads
 * the note from the arguments, disables the send button and prefetches credits. A send click
 * fetches credits again with sendAfter set, and that fetch either sends at once or opens the
 * purchase screen, whose OK result clicks send again. The credits field is filled by each fetch
 * and read by sendNoteReply, which is only called from a successful fetch.
 */
package de.tallator.bibflirt.ui.notes.reply

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import app.core.common.events.CreditsEvent
import app.base.BaseFragment
import app.core.ActivityHelper

import com.trello.rxlifecycle3.android.FragmentEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentLantariaBinding
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelLantaRia
import de.tallator.bibflirt.models.ModelLantaRiaResponse
import de.tallator.bibflirt.models.payment.ModelCredits
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.onClick
import de.tallator.bibflirt.utils.viewBinding

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

import timber.log.Timber

class NoteReplyFragment : BaseFragment(R.layout.fragment_lantaria) {

    private val binding: FragmentLantariaBinding by viewBinding(FragmentLantariaBinding::bind)
    /**
     * Read from the arguments in onViewCreated and passed unchanged with source to the reply
     * request.
     */
    private var flirtId = 0
    private var source: String? = null
    /**
     * Null until the first credit fetch succeeds; sendNoteReply and its balance bookkeeping depend
     * on it being set.
     */
    private var credits: ModelCredits? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Always dismisses the progress dialog, but only re-enables the button when asked to, so false
     * leaves it disabled. The isAdded check keeps the binding from being touched once the fragment
     * is detached.
     */
    private fun setSendEnabled(sendEnabled: Boolean) {
        ActivityHelper.dismissDialog(progressDialog)
        if (isAdded && sendEnabled) {
            binding.sendBtn.isEnabled = true
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchCredits(sendAfter: Boolean) {
        // A null message makes showProgressDialog use the full-size progress bar layout instead of
        // a text dialog.
        showProgressDialog(activity!!, null)
        MyRetrofit.api.fetchCredits()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<ModelCredits>(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW)))
            .subscribe(
                { modelCredits: ModelCredits ->
                    setSendEnabled(false)
                    credits = modelCredits
                    val editor = Prefs.getUserPrefs().edit()
                    Prefs.updateSubscriptionUntil(editor, credits!!.balance)
                    editor.apply()
                    // Listeners get the credit and price values read back from user prefs after
                    // the editor above has been applied.
                    EventBus.getDefault().post(
                        with(Prefs.getUserPrefs()) {
                            CreditsEvent(
                                getInt("credits", 0),
                                getInt("direct_msg_price", 0))
                        })
                    // Only a user-triggered fetch continues to a send. For a non-subscriber with
                    // balance 5 and reply price 10 the purchase screen opens; with balance 10 and
                    // price 10 the price is not greater, so the reply is sent.
                    if (sendAfter) {
                        if (credits == null) {
                            fetchCredits(true)
                        } else if (credits!!.isSubscribed) {
                            sendNoteReply()
                        } else if (credits!!.message_reply_price > credits!!.balance) {
                            // Not enough credits: buy some first, the reply is sent on return
                            val intent = IabActivity.newIntent(context!!)
                            intent.putExtra("payment_for", 2)
                            // The result comes back in onActivityResult, which matches this
                            // request code.
                            startActivityForResult(intent, 24692)
                        } else {
                            sendNoteReply()
                        }
                    }
                }) { throwable ->
                Timber.e(throwable)
                // The button is re-enabled only after a failed send attempt. After the silent
                // prefetch it stays as the text watcher left it.
                setSendEnabled(sendAfter)
                if (sendAfter && isAdded) {
                    Toast.makeText(activity!!,
                        R.string.misc_error_connectivity_misc,
                        Toast.LENGTH_SHORT).show()
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun sendNoteReply() {
        showProgressDialog(activity!!, getString(R.string.activity_direct_msg_dialog_2))
        val replyModel = ModelLantaRia()
        // The text watcher only enables sending for non-blank text, so this trimmed text is never
        // empty when sent.
        replyModel.reply_text = binding.replyEt.text.toString().trim()
        MyRetrofit.api.reply(flirtId, source, replyModel)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<Response<ModelLantaRiaResponse>>(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW)))
            .subscribe(
                { modelLantaRia: Response<ModelLantaRiaResponse> ->
                    val activity = activity!!
                    if (modelLantaRia.isSuccessful) {
                        // Free replies are spent first, and the balance is charged only when none
                        // are left. For example, with 0 free replies, balance 20 and price 5, the
                        // balance 15 is stored and broadcast.
                        if (credits!!.free_replies > 0) {
                            credits!!.free_replies = credits!!.free_replies - 1
                        } else {
                            credits!!.balance = credits!!.balance - credits!!.message_reply_price
                            Prefs.getUserPrefs().edit().apply {
                                Prefs.updateSubscriptionUntil(this, credits!!.subscribed_until)
                            }
                                .putInt("credits", credits!!.balance).apply()
                            EventBus.getDefault().post(
                                CreditsEvent(credits!!.balance, credits!!.direct_message_price))
                        }
                        setSendEnabled(true)
                        // The host activity is finished first, and the chat is then started with
                        // the chat id taken from the response body.
                        activity.finish()
                        // Open the chat created by the reply
                        val intent = Intent(activity, ChatActivity::class.java)
                        intent.putExtra("chat_id", modelLantaRia.body()!!.chat)
                        intent.putExtra("is_current_user", false)
                        startActivity(intent)
                    } else {
                        // An unsuccessful response re-enables the button so the user can try
                        // again.
                        setSendEnabled(true)
                        Toast.makeText(activity,
                            R.string.misc_error_connectivity_misc,
                            Toast.LENGTH_SHORT).show()
                    }
                }) { throwable ->
                Timber.e(throwable)
                setSendEnabled(true)
                if (isAdded) {
                    Toast.makeText(activity!!,
                        R.string.misc_error_connectivity_misc,
                        Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun showProgressDialog(activity: Context, message: String?) {
        // Allows at most one dialog at a time. A repeated call returns before disabling the
        // button.
        if (progressDialog != null && progressDialog!!.isShowing) {
            return
        }
        progressDialog = ProgressDialog.show(activity, null, message, false, true)
        if (message == null) {
            progressDialog!!.setContentView(R.layout.progress_bar_match_parent)
        }
        // A transparent background and zero dim leave only the progress content visible over the
        // screen.
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        progressDialog!!.window!!.setDimAmount(0f)
        progressDialog!!.setCanceledOnTouchOutside(false)
        if (isAdded) {
            binding.sendBtn.isEnabled = false
        }
    }

    /**
     * Every result re-enables the button. Only an OK result for the purchase request clicks send,
     * which runs a fresh credit fetch, so the new balance is checked before sending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setSendEnabled(true)
        if (requestCode == 24692 && resultCode == RESULT_OK) {
            binding.sendBtn.performClick()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The note text and flirt id come from the arguments, and a missing arguments bundle
        // throws here.
        val note_message = arguments!!.getString("key_flirtmessage")
        val note_location = arguments!!.getString("key_flirtlocation")
        flirtId = arguments!!.getInt("key_flirt_id")
        source = arguments!!.getString("key_source")
        val container = binding.messageLl
        val preview_messages_inflater = activity!!.layoutInflater
        val quiz_message_view = preview_messages_inflater
            .inflate(R.layout.cell_chat_flirtmessage_currentuser, container, false)
        val tv_quiz_message = quiz_message_view.findViewById<TextView>(
            R.id.message)
        tv_quiz_message.text = note_message
        binding.messageLl.addView(quiz_message_view)
        // Only afterTextChanged acts. It keeps the button state in line with whether the text is
        // blank.
        binding.replyEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (!isAdded) return
                // Empty or whitespace-only text disables sending, since the sent text is trimmed.
                binding.sendBtn.isEnabled = s.toString().isNotBlank()
            }
        })
        // The button starts disabled until text is typed. The prefetch with sendAfter false only
        // refreshes the stored credits and broadcasts them.
        binding.sendBtn.isEnabled = false
        fetchCredits(false)
        binding.sendBtn.onClick {
            (activity!! as NoteReplyActivity)
                .eventProperties.put("Sent", "Yes")
            // The button stays disabled until setSendEnabled(true) runs or the text watcher fires
            // again.
            binding.sendBtn.isEnabled = false
            fetchCredits(true)
        }
    }

}
