/*
 * Shows a dialog that asks why the user is leaving, with one radio button per configured reason.
 * On confirmation it logs the choice and opens the feedback screen with it. The view binding is
 * built lazily from a manual lookup of required views. onCreateView then fills the radio group
 * from config.offboarding_dialog and wires the buttons. The checked-change listener stores an
 * index in selectedReason, which the OK handler uses to pick the reason and feedback text from
 * offboardingDialog; profile and config must be assigned before the view is created.
 */
package app.dialogs

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import api.Subscription
import app.analytics2.Analytics
import app.binding.OffboardingBinding
import app.core.DebouncedClickListener
import app.util.Dimensions
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import timber.log.Timber

class OffboardingDialogFragment : HiltComponentDialogFragment() {

    /**
     * Evaluated once, at construction.
     */
    private val boostType: String = if (Subscription.isSubscribed()) "boost" else "freemium"
    /**
     * Index into offboardingDialog; stays null until a radio change is reported, and while it is
     * null the OK button does nothing.
     */
    var selectedReason: Int? = null
    lateinit var profile: ModelProfile
    lateinit var config: ModelConfig

    /**
     * Assigned the config's own list in onCreateView, so the fallback entry added there also lands
     * in config.offboarding_dialog.
     */
    lateinit var offboardingDialog: List<ModelConfig.OffboardReason>

    /**
     * Inflated on first access in onCreateView; root, both buttons and the radio group are kept,
     * while reasons and title are only checked for presence.
     */
    private val binding: OffboardingBinding by lazy {
        val view = layoutInflater.inflate(R.layout.dialogfragment_offboarding, null, false)
        // Every required view must be present, otherwise report the first missing one
        var missingId = R.id.cancel_btn
        // missingId always names the view being looked up, so lookups run in the order cancel, ok,
        // radio group, reasons, title.
        val cancelBtn = ViewBindings.findChildViewById<Button>(view, R.id.cancel_btn)
        if (cancelBtn != null) {
            missingId = R.id.ok_btn
            val okBtn = ViewBindings.findChildViewById<Button>(view, R.id.ok_btn)
            if (okBtn != null) {
                missingId = R.id.radioGroup
                val radioGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.radioGroup)
                if (radioGroup != null) {
                    missingId = R.id.reasons
                    if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.reasons) != null) {
                        missingId = R.id.title
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.title) != null) {
                            return@lazy OffboardingBinding(
                                view as LinearLayout,
                                cancelBtn,
                                okBtn,
                                radioGroup,
                            )
                        }
                    }
                }
            }
        }
        // Thrown from the lazy initializer, so the failure surfaces at the first binding access in
        // onCreateView.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window!!
        try {
            window.requestFeature(Window.FEATURE_NO_TITLE)
        } catch (e: AndroidRuntimeException) {
            Timber.e(e)
        }
        // Transparent window background
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes.windowAnimations = R.style.DialogAnimation

        // config must be initialized here; an empty list gets one no_config entry labelled with
        // the continue string, so there is still a choice to make.
        offboardingDialog = config.offboarding_dialog
        if (offboardingDialog.isEmpty()) {
            (offboardingDialog as MutableList).add(ModelConfig.OffboardReason("no_config", context!!.resources.getString(R.string.misc_continue), null))
        }

        val list = offboardingDialog
        // Each reason button gets a top margin of 32 converted by Dimensions.toPx, and zero side
        // margins.
        val b1 = Dimensions.toPx(32, requireContext())
        val b2 = Dimensions.toPx(0, requireContext())

        for (i in list.indices) {
            // Inflated without a parent, so its RadioGroup.LayoutParams exist only after addView,
            // which is why params are read after adding.
            val item = inflater.inflate(R.layout.dialogfragment_offboarding_reason, null) as RadioButton
            item.text = list[i].text
            binding.radioGroup.addView(item)
            val params = item.layoutParams as RadioGroup.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.setMargins(b2, b1, b2, 0)
            item.layoutParams = params
        }

        binding.radioGroup.setOnCheckedChangeListener(app.dialogs.RadioCheckListener(this))

        // The reason and feedback_text come from the entry at selectedReason; indexes 0 to 3 each
        // set one analytics flag, so index 2 logs bad_experience true and the other three false.
        binding.okBtn.setOnClickListener(DebouncedClickListener {
            if (selectedReason != null) {
                val reason = offboardingDialog[selectedReason!!].reason
                val hint = offboardingDialog[selectedReason!!].feedback_text
                Analytics.logProfileEvent(
                    it.context, "delete_reasons_provided", profile,
                    "found_someone" to (selectedReason == 0),
                    "dont_want_to_fall_in_love" to (selectedReason == 1),
                    "bad_experience" to (selectedReason == 2),
                    "another_reason" to (selectedReason == 3),
                    "boost_type" to boostType
                )
                // FeedbackActivity receives source offboarding, the reason key and its hint, and
                // the dialog is dismissed after the launch.
                val intent = Intent(it.context, FeedbackActivity::class.java)
                intent.putExtra("extra_source", "offboarding")
                intent.putExtra("delete_reason", reason)
                intent.putExtra("offboarding_hint", hint)
                startActivity(intent)
                dismiss()
            }
        })

        // Cancel dismisses without logging anything.
        binding.cancelBtn.setOnClickListener(DebouncedClickListener { dismiss() })

        return binding.root
    }


    /**
     * Maps checked ids to indexes: radio2 to 1, radio3 to 2, radio4 to 3, and any other id,
     * including -1 for a cleared group, to 0.
     */
    private inner class RadioCheckListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            when (checkedId) {
                R.id.radio2 -> {
                    selectedReason = 1
                }
                R.id.radio3 -> {
                    selectedReason = 2
                }
                R.id.radio4 -> {
                    selectedReason = 3
                }
                else -> selectedReason = 0
            }
        }
    }
}
