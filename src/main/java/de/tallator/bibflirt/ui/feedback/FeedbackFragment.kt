/*
 * Collects a feedback message and posts it once through MyRetrofit, together with the star count
 * and source taken from the arguments. The done item in the host activity's toolbar is enabled
 * only while the message is non-empty, and tapping it starts an interactive send. If the fragment
 * is destroyed without a configuration change, a send with a null message goes out, with errors
 * only logged. The submitted flag shared by both paths keeps the feedback from being posted twice.
 */
package de.tallator.bibflirt.ui.feedback

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged

import com.trello.rxlifecycle3.android.FragmentEvent
import com.uber.autodispose.autoDispose
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentFeedbackBinding
import de.tallator.bibflirt.models.ModelPostFeedback
import de.tallator.bibflirt.network.MyRetrofit
import app.base.BaseFragment
import de.tallator.bibflirt.utils.UtilsAndroid
import de.tallator.bibflirt.utils.toast
import de.tallator.bibflirt.utils.viewBinding

import io.reactivex.rxkotlin.subscribeBy

import p.c.q.c
import timber.log.Timber

open class FeedbackFragment : BaseFragment(R.layout.fragment_feedback), Toolbar.OnMenuItemClickListener {

    val binding by viewBinding(FragmentFeedbackBinding::bind)

    /**
     * Filled from the extra_stars and extra_source arguments in onViewCreated and sent unchanged
     * on either path.
     */
    private var stars: Int = 0
    private var source: String? = null

    private var submitted: Boolean = false
    private var doneMenuItem: MenuItem? = null

    private var textWatcher: TextWatcher? = null

    @SuppressLint("CheckResult")
    private fun sendFeedback(fromDestroy: Boolean) {
        // feedback is sent only once
        if (submitted) return
        // Set before the request starts, so a second tap or a later onDestroy while the request is
        // running returns early. Only the error handler clears it again.
        submitted = true

        // On the destroy path the message is null, so only the stars and source are sent.
        val message = if (fromDestroy) null else {
            var message = binding.messageEt.editableText.toString()
            val fromCancel = arguments?.getBoolean("from_cancel_subscription") ?: false
            if (fromCancel)
                    // From the cancel-subscription flow, "too expensive" is sent as "KG: too
                    // expensive".
                    message = "KG: $message"
            message
        }

        val feedbackObj = ModelPostFeedback(message, stars, source)
        val feedbackObs = MyRetrofit.getInstance().postFeedback(feedbackObj)

        if (fromDestroy) {
            // The destroy path is not tied to any lifecycle, and only errors are logged.
            feedbackObs.subscribeBy(onError = { throwable -> Timber.e(throwable) })
        } else {
            feedbackObs
                    .d(p.c.o.a.a.a())
                    .autoDispose(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
                    .a(p.c.q.a {
                        // The first handler picks the thanks text by the same argument that
                        // prefixed the message, then finishes the activity.
                        if (arguments?.getBoolean("from_cancel_subscription") == true)
                            toast(R.string.activity_feedback_thanks_message_cancel_subscription)
                        else
                            toast(R.string.activity_feedback_thanks_message)
                        activity!!.finish()
                    }, c {
                        Timber.e(it)
                        // Clearing the flag after a failure lets the user tap done again to retry.
                        submitted = false
                        toast(it.message ?: it.toString())
                    })
        }
    }

    override fun onDestroy() {
        // Feedback not yet submitted is still sent when the screen goes away for good; sendFeedback skips
        // it if it was already sent.
        if (activity?.isChangingConfigurations != true) sendFeedback(fromDestroy = true)
        super.onDestroy()
    }

    override fun onHandleDone() {
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        sendFeedback(fromDestroy = false)
        return true
    }

    override fun onStart() {
        super.onStart()
        // The watcher is kept so onStop can remove it, which gives each start exactly one watcher.
        textWatcher = binding.messageEt.doAfterTextChanged {
            if (it != null) {
                // The done item follows the text: deleting the last character gives length 0 and
                // disables it.
                doneMenuItem?.isEnabled = it.length > 0
            }
        }
    }

    override fun onStop() {
        binding.messageEt.removeTextChangedListener(textWatcher)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host activity must be a FeedbackActivity. The done item is taken as the first item
        // of its toolbar menu.
        val toolbar = (activity!! as FeedbackActivity).binding.toolbar
        toolbar.n(R.menu.menu_done)
        val doneMenuItem = toolbar.menu.getItem(0)
        // The item starts disabled and is enabled only once the watcher sees non-empty text.
        doneMenuItem.isEnabled = false
        this.doneMenuItem = doneMenuItem
        toolbar.setOnMenuItemClickListener(this)

        // Receive extra data from arguments
        arguments?.let {
            stars = it.getInt("extra_stars")
            source = it.getString("extra_source")
        }

        // The hint is chosen by precedence: extra_from wins over from_cancel_subscription, and the
        // default hint applies when neither is true.
        binding.messageEt.hint = when {
            arguments?.getBoolean("extra_from") == true -> UtilsAndroid.appString(R.string.activity_feedback_menu_hint)
            arguments?.getBoolean("from_cancel_subscription") == true -> UtilsAndroid.appString(R.string.activity_feedback_cancel_subscription_hint)
            else -> UtilsAndroid.appString(R.string.activity_feedback_hint)
        }
    }
}
