/*
 * Collects a feedback message along with a star rating, source and optional delete reason taken
 * from the arguments, and posts them to the backend; a delete reason also leads to the
 * account-deletion flow. onViewCreated reads the arguments, picks the state and wires up the host
 * toolbar's send item, which the TextWatcher added in onStart enables only while the message is
 * non-empty. A send tap posts the feedback, and in the offboarding state it also opens a delete
 * warning dialog. The sending flag is shared by every call to postFeedback, so after a successful
 * send the post launched from onDestroy does nothing.
 */
package feedback

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import api.LogoutManager
import api.Subscription
import app.binding.FragmentFeedbackBinding
import app.binding.ProgressDialogBinding
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.ToastFactory
import app.core.ToastResourceTask
import app.core.dismissSafely
import app.core.isActiveFragment
import app.dialogs.WarningDialogFragment
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostFeedback
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class FeedbackFragment : BaseFragment<FragmentFeedbackBinding>(FeedbackInflater),
    Toolbar.OnMenuItemClickListener {

    private val variant: String = if (Subscription.isSubscribed()) {
        "boost"
    } else {
        "freemium"
    }

    /**
     * Filled from the arguments in onViewCreated; until then these are 0 and null, and those are
     * the values onDestroy posts if the view was never created.
     */
    private var stars = 0
    private var source: String? = null

    /**
     * Set in onViewCreated; onMenuItemClick reads it, so a click before that point would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var state: FeedbackState

    /**
     * When non-null, this replaces the default hint of the message field.
     */
    private var offboardingHint: String? = null
    /**
     * Sent with every post, and any non-null value selects the offboarding state.
     */
    private var deleteReason: String? = null

    @JvmField var profile: ModelProfile? = null

    /**
     * First item of the host toolbar's menu; it starts disabled and only the TextWatcher enables
     * it.
     */
    private var sendItem: MenuItem? = null

    private var textWatcher: TextWatcher? = null

    /**
     * True while a post is in flight or after one has succeeded; only a failed post resets it.
     */
    private var sending: Boolean = false

    /**
     * Shows a non-cancelable progress dialog, calls the delete endpoint, and on success logs out
     * and finishes the activity; a false or null success flag, or any exception, shows an error
     * toast instead. The finally block dismisses the dialog on every path. Context and activity
     * are force-unwrapped, so the fragment must still be attached.
     */
    internal suspend fun deleteUserProfile() {
        val ctx = context!!
        val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ProgressDialogBinding.inflate(layoutInflater)
        val text = ctx.resources.getText(R.string.misc_sending)
        binding.messageText.apply {
            visibility = View.VISIBLE
            setText(text)
        }
        // Not cancelable, so the user cannot dismiss the dialog while the request is running.
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(ctx, R.style.MaterialAlertDialog).apply {
            setView(binding.rootView as ConstraintLayout)
            setCancelable(false)
        }.show()

        try {
            val modelSuccess = MyRetrofit.api.deleteProfile()
            // Comparing with true makes a null success flag count as a failure.
            if (true == modelSuccess.success) {
                LogoutManager.logout(context!!)
                activity!!.finish()
            } else {
                val errorText =
                    AppContextHolder.getApplication().resources.getText(R.string.settings_deleteaccount_unknownerror)
                ToastFactory.makeToast(0, errorText).show()
                AppLog.tree.d("$modelSuccess")
            }
        } catch (e: Exception) {
            AppLog.tree.e(null, e)
            // No host maps to the no-connection text, a timeout to the general connectivity text,
            // and any other exception to the unknown-error text; all of them are logged first.
            if (e is UnknownHostException) {
                val errorText =
                    AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_none)
                ToastFactory.makeToast(0, errorText).show()
            } else if (e is SocketTimeoutException) {
                val errorText =
                    AppContextHolder.getApplication().resources.getText(R.string.misc_error_connectivity_misc)
                ToastFactory.makeToast(0, errorText).show()
            } else {
                val errorText =
                    AppContextHolder.getApplication().resources.getText(R.string.settings_deleteaccount_unknownerror)
                ToastFactory.makeToast(0, errorText).show()
            }
        } finally {
            dialog.dismissSafely()
        }
    }

    /**
     * With isOnDestroy the message field is never read, so the message is null and no toast or
     * finish follows. Otherwise showThanksMessage decides whether a successful post shows a thanks
     * toast and finishes the activity.
     */
    private suspend fun postFeedback(isOnDestroy: Boolean, showThanksMessage: Boolean) {
        // Feedback is posted at most once per fragment
        if (sending) {
            return
        }
        // Set before the request and cleared again when it fails, so a failed post can be retried.
        sending = true

        var message: String? = null
        if (!isOnDestroy) {
            // Reading the field requires the view binding, which is why the destroy path skips it.
            message = binding!!.messageEt.editableText.toString()

            if (arguments?.getBoolean("from_cancel_subscription") == true) {
                // Cancel-subscription feedback is prefixed; for example "too pricey" is sent as
                // "KG: too pricey".
                message = "KG: $message"
            }
        }

        try {
            val len = ModelPostFeedback(message, stars, source, null, deleteReason)
            MyRetrofit.api.postFeedback(len)

            // The isActiveFragment check keeps the toast and finish from running once the fragment
            // is no longer active.
            if (!isOnDestroy && showThanksMessage && this.isActiveFragment) {
                if (arguments?.getBoolean("from_cancel_subscription") == true) {
                    // Runs ToastResourceTask on the main dispatcher, choosing the
                    // cancel-subscription thanks text when that argument is set.
                    withContext(
                        Dispatchers.Main.immediate,
                        ToastResourceTask(R.string.activity_feedback_thanks_message_cancel_subscription, 0)
                    )
                } else {
                    withContext(
                        Dispatchers.Main.immediate,
                        ToastResourceTask(R.string.activity_feedback_thanks_message, 0)
                    )
                }
                activity?.finish()
            }
        } catch (e: Exception) {
            AppLog.tree.e(null, e)
            sending = false
            // The toast shows the exception's message, or its toString when the message is null.
            ToastFactory.makeToast(0, e.message ?: e.toString()).show()
        }
    }

    override fun onDestroy() {
        // Runs on the app scope so it outlives the fragment; stars and source are posted even if
        // the user never pressed send, and it does nothing after an earlier send or on a
        // configuration change.
        if (activity?.isChangingConfigurations != true) AppScope.scope.launch(Dispatchers.Main.immediate) {
            // showThanksMessage is true here, but isOnDestroy suppresses the toast and finish
            // anyway.
            postFeedback(true, true)
        }
        super.onDestroy()
    }

    /**
     * Both states post the feedback. The offboarding post passes false for showThanksMessage, so
     * the activity is not finished and stays open under the warning dialog. The method always
     * returns true to mark the click as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (state) {
            is FeedbackState.OffboardingState -> {
                // The post runs in its own app-scope coroutine, so the dialog below is shown
                // without waiting for the request.
                AppScope.scope.launch(Dispatchers.Main.immediate) { postFeedback(false, false) }

                val activity = requireActivity()
                val builder = WarningDialogFragment.Builder(activity).apply {
                    title = getString(R.string.offboarding_delete_title)
                    description = getString(R.string.offboarding_delete_message)
                    positiveButtonText = getString(R.string.offboarding_delete_btn)
                    cancelAction = DeleteConfirmAction(this, this@FeedbackFragment)
                    dismissAction = DismissAction(this@FeedbackFragment)
                }
                val dialog = WarningDialogFragment()
                // Title, description and button text reach the dialog only through these argument
                // keys, while the builder's actions are assigned directly to the dialog's callback
                // fields.
                val bundle = Bundle()
                bundle.putString("extra_title", builder.title)
                bundle.putString("extra_description", builder.description)
                bundle.putString("extra_positive_btn_text", builder.positiveButtonText)
                dialog.onCancelClick = builder.cancelAction
                dialog.onDismissClick = builder.dismissAction
                dialog.onPositiveClick = builder.positiveAction
                dialog.arguments = bundle
                val supportFragmentManager = activity.supportFragmentManager
                // The dialog is shown with the activity's class name as its tag.
                dialog.show(supportFragmentManager, activity.javaClass.name)
            }
            is FeedbackState.StandardState -> {
                AppScope.scope.launch(Dispatchers.Main.immediate) { postFeedback(false, true) }
            }
        }

        return true
    }

    /**
     * A new watcher is added on each start and removed in onStop, so listeners do not pile up
     * across restarts.
     */
    override fun onStart() {
        super.onStart()

        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // For example, clearing the field disables send and typing one character
                    // enables it again.
                    sendItem?.isEnabled = (0 < s.length)
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }.apply {
            binding!!.messageEt.addTextChangedListener(this)
        }
    }

    override fun onStop() {
        // Removes the watcher stored in onStart; the binding must still exist at this point.
        binding!!.messageEt.removeTextChangedListener(textWatcher)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)

        (activity!! as FeedbackActivity).binding.toolbar.apply {
            inflateMenu(R.menu.menu_send)

            sendItem = menu.getItem(0).apply {
                isEnabled = false
            }

            setOnMenuItemClickListener(this@FeedbackFragment)
        }

        // Missing keys leave stars at 0 and the three strings null.
        arguments?.apply {
            stars = getInt("extra_stars")
            source = getString("extra_source")
            offboardingHint = getString("offboarding_hint")
            deleteReason = getString("delete_reason")
        }

        // Any non-null delete reason, even an empty one, selects the offboarding state.
        state = if (null != deleteReason) {
            FeedbackState.OffboardingState()
        } else {
            FeedbackState.StandardState()
        }

        val appScope = PriceFormatter.instance
        binding!!.messageEt.apply {
            // An offboarding hint always wins. Otherwise the cancel-subscription hint is used only
            // when extra_from is not true and from_cancel_subscription is true; every other case
            // gets the default feedback prompt.
            hint = offboardingHint ?: appScope.getAppString(
                when {
                    arguments?.getBoolean("extra_from") == true -> {
                        R.string.write_your_feedback
                    }
                    arguments?.getBoolean("from_cancel_subscription") == true -> {
                        R.string.activity_feedback_cancel_subscription_hint
                    }
                    else -> {
                        R.string.write_your_feedback
                    }
                }
            )
        }
    }

    /**
     * The state only decides whether a send tap also opens the delete warning dialog.
     */
    sealed class FeedbackState {
        class StandardState : FeedbackState()
        class OffboardingState : FeedbackState()
    }
}
