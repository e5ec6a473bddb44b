/*
 * Screen for entering the phone-login verification code. Typing is mirrored into six boxes, and a
 * done tap disables the button and hands the trimmed code to PhoneLoginActivity; an
 * AuthResultEvent from EventBus re-enables it. The text watcher lives from onStart to onStop, and
 * the EventBus subscription from onViewCreated to onDestroyView.
 */
package de.tallator.bibflirt.ui.login.phone

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.widget.addTextChangedListener
import app.analytics2.Analytics
import app.base.BaseFragment
import app.core.DebouncedClickListener2
import app.core.InsetsPaddingListener
import app.core.bindInsetsAnimation
import app.core.findNavControllerSafely
import app.core.showKeyboard
import app.event.AuthResultEvent
import delegates.WeakReferenceDelegate
import app.listeners2.CodeFieldTouchListener
import api.appPrefs as loginPrefs
import boost.overview.NavigationClickListener
import de.tallator.bibflirt.R
import app.binding.FragmentCodeBinding
import de.tallator.bibflirt.utils.viewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CodeFragment : BaseFragment(R.layout.fragment_code) {

    private var textWatcher: TextWatcher? = null
    private var activity: PhoneLoginActivity? by WeakReferenceDelegate()
    val binding by viewBinding(FragmentCodeBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException unless hosted by PhoneLoginActivity.
        activity = getActivity() as PhoneLoginActivity
        Analytics.logEvent(activity, "number_valid", null)
        Analytics.logEventWithPairs(activity, "verification_code", "medium_name" to "phone")

    }
    override fun onDestroyView() {
        // Clears the number shown in the subtitle, so a view recreated later reads the default
        // empty string.
        loginPrefs.edit {
            remove("phone_no")
        }
        // Paired with the register in onViewCreated so authResult is not delivered while no view
        // exists to update.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onStart() {
        super.onStart()
        binding.codeEt.setOnTouchListener(CodeFieldTouchListener(this))
        // Boxes by position: for code "1234" boxes 0–3 show the digits and boxes 4 and 5 are
        // cleared by null; characters past the sixth are not shown.
        val codeViews = arrayOf(binding.codeTv0, binding.codeTv1, binding.codeTv2, binding.codeTv3, binding.codeTv4, binding.codeTv5)
        // Mirror each entered character into its own box
        textWatcher = binding.codeEt.addTextChangedListener(
            afterTextChanged = { editable ->
                val code = editable?.toString() ?: ""
                binding.doneBtn.isEnabled = code.isNotEmpty()
                codeViews.forEachIndexed { index, textView ->
                    textView.text = code.getOrNull(index)?.toString()
                }
            }
        )
    }

    override fun onStop() {
        // Removing the watcher added in onStart keeps a restart from stacking a second one.
        binding.codeEt.removeTextChangedListener(textWatcher)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun authResult(event: AuthResultEvent) {
        // Runs on the main thread for any AuthResultEvent, undoing the disable done by the done
        // tap.
        binding.doneBtn.isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, InsetsPaddingListener(binding.root))

        bindInsetsAnimation(binding.doneBtn, null)
        binding.codeEt.showKeyboard()
        binding.doneBtn.setOnClickListener(
            DebouncedClickListener2 {
                // Disabled until authResult, which blocks another submission while one is pending.
                binding.doneBtn.isEnabled = false
                activity?.signInWithCode(binding.codeEt.text?.trim().toString())
            }
        )
        val phoneNo = loginPrefs.getString("phone_no", "")
        binding.subtitle.text = getString(R.string.phone_login_enter_code_subtitle, phoneNo)
        binding.resendBtn.setOnClickListener(DebouncedClickListener2 {
            // Resend pops back to the previous destination; with a null NavController nothing
            // happens.
            findNavControllerSafely(this)?.popBackStack()
        })
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(this, 4))
        EventBus.getDefault().register(this)
    }

}
