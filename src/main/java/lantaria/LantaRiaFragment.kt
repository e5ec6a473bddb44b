/*
 * Shows a received message with a reply box and sends the reply if the user is allowed to. A send
 * first fetches credits, saves the subscription state and broadcasts the balance. Then it either
 * posts the reply, spends a free reply or credits, and opens the chat, or it opens the IabActivity
 * paywall. One loading dialog is shared by every request. showLoadingDialog disables the send
 * button and setLoadingState dismisses the dialog, re-enabling send only when passed true.
 */
package lantaria

import app.base.BaseFragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import api.Subscription
import app.async.ExceptionHandlers
import de.tallator.bibflirt.databinding.FragmentLantariaBinding
import app.binding.ItemMessageBinding
import app.binding.ProgressDialogBinding
import app.core.AppContextHolder
import app.core.DebouncedClickListener2
import app.core.ToastFactory
import app.core.dismissSafely
import app.core.isActiveFragment
import app.core.viewLifecycleScope
import app.event.CreditBalanceEvent
import app.payment.ConsumableType
import app.payment.PaywallSource
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.counters.models.CountersErrorBody
import de.tallator.bibflirt.models.ModelLantaRia
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.payment.ModelCredits
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LantaRiaFragment : BaseFragment(R.layout.fragment_lantaria) {
    private val binding by viewBinding { view -> FragmentLantariaBinding.bind(view) }

    /**
     * Only hasOldSubscriptionBenefitsAvailable is read, and each check compares it with true, so
     * null counts as false.
     */
    lateinit var profile: ModelProfile

    /**
     * Path id passed to postLantaRia; it stays 0 until onViewCreated reads it from the arguments.
     */
    private var flirtId = 0
    private var source: String? = null
    /**
     * Last fetched credits; a successful send changes free_replies and balance here directly,
     * without fetching them again.
     */
    private var credits: ModelCredits? = null
    /**
     * The one dialog both requests share; a new one is built only when this is null or not
     * showing.
     */
    private var loadingDialog: AlertDialog? = null
    private var otherUserGender: String? = null

    /** profile comes from the fragment component, as for the app's other Hilt fragments. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (dagger.hilt.android.internal.managers.FragmentComponentManager(this).generatedComponent() as LantaRiaFragmentInjector).injectLantaRiaFragment(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning result dismisses the dialog and re-enables send, whatever the request
        // code.
        setLoadingState(true)
        // Only an OK result for 24692 clicks send again, which fetches credits afresh and retries
        // the whole send path.
        if (requestCode == 24692 && resultCode == Activity.RESULT_OK) binding.sendBtn.performClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws when no bundle was set, while the gender key below is read
        // null-safely and may stay null.
        val message = arguments!!.getString("key_flirtmessage")
        flirtId = arguments!!.getInt("key_flirt_id")
        source = arguments!!.getString("key_source")
        otherUserGender = arguments?.getString("KEY_FLIRT_GENDER")

        binding.messageLl.also { messageLl ->
            ItemMessageBinding.inflate(layoutInflater, messageLl).apply {
                text.text = message
                messageLl.addView(root)
            }
        }

        binding.replyEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!isActiveFragment) return
                // Send is enabled only for non-blank text; a reply of just spaces keeps it
                // disabled.
                binding.sendBtn.isEnabled = s.toString().isNotBlank()
            }

        })
        // Starts disabled; only the watcher or setLoadingState(true) turns it back on.
        binding.sendBtn.isEnabled = false

        // Prefetches credits with sendNow false, so a failure here just dismisses the dialog and
        // shows no toast.
        viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) { makeCreditsRequest(false) }
        binding.sendBtn.setOnClickListener(DebouncedClickListener2 {
            (activity!! as NoteReplyActivity).sentMap["Sent"] = "Yes"
            // Disabling at once blocks further taps while the credits request and any send are
            // running.
            binding.sendBtn.isEnabled = false
            viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) { makeCreditsRequest(true) }
        })
    }

    private suspend fun makeCreditsRequest(sendNow: Boolean) {
        showLoadingDialog(activity!!)
        try {
            val newCredits = MyRetrofit.getApi().getCredits()
            // Passing false dismisses the dialog but leaves send disabled; on the initial fetch
            // the watcher later enables it, and on a send the button stays off while the post
            // runs.
            setLoadingState(false)
            credits = newCredits
            Subscription.getUserPrefs().edit {
                Subscription.applySubscription(this, credits!!.subscribed_until)
            }

            // The broadcast reads both values back from preferences rather than from newCredits,
            // so missing keys give 0.
            val preferences = Subscription.getUserPrefs()
            EventBus.getDefault().post(
                CreditBalanceEvent(
                    preferences.getInt("credits", 0),
                    preferences.getInt("direct_msg_price", 0)
                )
            )
            if (sendNow) {
                // Without an active boost nothing is posted and the paywall opens instead.
                if (BoostStatus.isActive(profile.hasOldSubscriptionBenefitsAvailable == true)) {
                    // A separate coroutine: makeCreditsRequest returns before the post completes,
                    // so the outer catch doesn't cover this block; its uncaught errors go to
                    // reportingHandler.
                    viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                        // The earlier dialog was dismissed at 207, so this builds a new titled
                        // dialog instead of returning early.
                        showLoadingDialog(
                            activity!!,
                            R.string.activity_direct_msg_dialog_2
                        )
                        val reply = ModelLantaRia()
                        reply.reply_text = binding.replyEt.text.toString().trim()
                        val result = try {
                            MyRetrofit.getApi().postLantaRia(flirtId, source, reply)
                        } catch (e: Exception) {
                            // A failed request dismisses the dialog, re-enables send and tells the user.
                            Timber.e(e)
                            setLoadingState(true)
                            if (isActiveFragment) ToastFactory.makeToast(
                                Toast.LENGTH_SHORT,
                                AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc)
                            ).show()
                            return@launch
                        }
                        // Captured before finish() so the chat Intent still has a context; it
                        // throws if the fragment lost its activity during the request.
                        val currentActivity = activity!!
                        if (result.isSuccessful) {
                            // The use is recorded first, and if boost is no longer active
                            // afterwards, the limit is recorded too.
                            BoostStatus.registerUse()
                            if (!BoostStatus.isActive(profile.hasOldSubscriptionBenefitsAvailable == true)) {
                                BoostStatus.registerLimit()
                            }
                            // Free replies are spent before credits: 2 free replies become 1 with
                            // the balance unchanged, and at 0 a balance of 50 with a reply price
                            // of 10 becomes 40, which is saved and broadcast.
                            if (credits!!.free_replies > 0) {
                                credits!!.free_replies--
                            } else {
                                credits!!.balance -= credits!!.message_reply_price
                                Subscription.getUserPrefs().edit {
                                    Subscription.applySubscription(this, credits!!.subscribed_until)
                                    putInt("credits", credits!!.balance)
                                }
                                // Unlike the broadcast at 214, this one takes the price from
                                // credits.direct_message_price rather than from preferences.
                                EventBus.getDefault().post(
                                    CreditBalanceEvent(
                                        credits!!.balance,
                                        credits!!.direct_message_price
                                    )
                                )
                            }
                            setLoadingState(true)
                            // The host is finished and the chat opened with the chat id from the
                            // response body; body()!! throws on an empty body.
                            currentActivity.finish()
                            startActivity(Intent(currentActivity, ChatActivity::class.java).apply {
                                putExtra("chat_id", result.body()!!.chat)
                                putExtra("is_current_user", false)
                            })
                        } else {
                            // Only 403 and 500 are parsed as a CountersErrorBody; a reached limit
                            // is recorded and leads to the paywall, and any other error re-enables
                            // send and shows the connectivity toast.
                            if (result.code() == 403 || result.code() == 500) {
                                val counters = Gson().fromJson(
                                    result.errorBody()?.string(),
                                    CountersErrorBody::class.java
                                )
                                if (counters.limitReached == true) {
                                    BoostStatus.registerLimit()
                                    openPaywall()
                                } else {
                                    setLoadingState(true)
                                    ToastFactory.makeToast(
                                        Toast.LENGTH_SHORT,
                                        AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc)
                                    ).show()
                                }
                            } else {
                                setLoadingState(true)
                                ToastFactory.makeToast(
                                    Toast.LENGTH_SHORT,
                                    AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc)
                                ).show()
                            }
                        }
                    }
                } else {
                    // The dialog is already dismissed, and send stays disabled while the paywall
                    // is opened.
                    openPaywall()
                }
            }
        } catch (e: Exception) {
            // A failed credits fetch dismisses the dialog; after a send tap it re-enables send and
            // tells the user.
            Timber.e(e)
            // After the initial fetch the button stays disabled; after a send tap it is
            // re-enabled.
            setLoadingState(sendNow)
            if (sendNow && isActiveFragment) ToastFactory.makeToast(
                Toast.LENGTH_SHORT,
                AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc)
            ).show()
        }
    }

    /**
     * Non-subscribers get the MESSAGES boost reason, while subscribers get the ADDITIONAL_MESSAGES
     * consumable type plus the other user's gender. The activity is started with startActivity,
     * not for a result.
     */
    private fun openPaywall() {
        startActivity(Intent(activity, IabActivity::class.java).apply {
            putExtra("paywall_source", "out_of_daily_messages")
            if (!Subscription.isSubscribed()) {
                putExtra("boost_reason", PaywallSource.MESSAGES)
            } else {
                putExtra("consumable_type", ConsumableType.ADDITIONAL_MESSAGES)
                putExtra("other_user_gender", otherUserGender)
            }
        })
    }

    // Dismisses the loading dialog; the send button is only re-enabled, never disabled, here
    private fun setLoadingState(loading: Boolean) {
        dismissSafely(loadingDialog)
        if (isActiveFragment && loading) {
            binding.sendBtn.isEnabled = true
        }
    }

    private fun showLoadingDialog(activity: FragmentActivity, title: Int = 0) {
        // The local copy allows the null check and smart cast; returning while a dialog shows
        // keeps the existing dialog and its title rather than stacking a second one.
        val loadingDialog = loadingDialog
        if (loadingDialog != null && loadingDialog.isShowing) {
            return
        }
        val layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ProgressDialogBinding.inflate(layoutInflater)
        // A title of 0 means no title, so messageText keeps its layout state and the transparent
        // style is used.
        val titleText = if (title != 0) activity.resources.getText(title) else null
        if (titleText != null) {
            binding.messageText.isVisible = true
            binding.messageText.text = titleText
        }
        val maDialog = MaterialAlertDialogBuilder(
            activity,
            if (titleText != null) {
                R.style.MaterialAlertDialog
            } else R.style.MaterialAlertDialog_Transparent
        ).apply {
            setView(binding.rootView as ConstraintLayout)
            // The dialog can't be cancelled, so it closes only through setLoadingState's
            // dismissSafely.
            setCancelable(false)
        }
        // Keeping the shown dialog lets setLoadingState dismiss it and lets the next call see it
        // is showing.
        this.loadingDialog = maDialog.show()
        if (isActiveFragment) {
            // this.binding is the fragment's binding, not the local ProgressDialogBinding.
            this.binding.sendBtn.isEnabled = false
        }
    }
}
