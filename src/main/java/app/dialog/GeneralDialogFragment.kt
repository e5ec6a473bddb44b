/*
 * Shows a full-screen dialog whose content is described entirely by a Bundle of extras. The nested
 * Builder turns string, color and resource settings into that Bundle and puts the button and
 * dismiss lambdas directly on the fragment instance. onViewCreated then reads the Bundle back to
 * choose the header, icon, title, text and one of two button layouts. setButtonLayout must run
 * before the positive text and color are applied, because those steps check which positive button
 * is visible. An optional countdown rewrites the title every second and switches to a reveal state
 * at zero. Dismissing runs the dismiss lambda and stops the timer.
 */
package app.dialog

import android.content.res.ColorStateList
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.AndroidRuntimeException
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updatePaddingRelative
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import coil.load

import com.google.android.material.button.MaterialButton

import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.dpToPx

import app.binding.DialogGeneralBinding

import app.core.BaseUrlProvider
import app.util.ClickThrottle

import timber.log.Timber

class GeneralDialogFragment : AppCompatDialogFragment() {

    private lateinit var binding: DialogGeneralBinding
    private lateinit var args: Bundle
    /**
     * Created only when a countdown with a positive duration is requested, and cancelled in
     * onDismiss.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * These lambdas are assigned by Builder.build and are never written to the Bundle, so an
     * instance created without the builder keeps the empty defaults.
     */
    internal var negativeAction: () -> Unit = {}
    internal var positiveAction: () -> Unit = {}
    private var dismissAction: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with the platform base theme gives a frameless window, and the
        // transparent window background set in onCreateView lets the inflated layout draw its own
        // background.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Timber.d("DialogFragmentGeneral onCreateView %s", savedInstanceState)
        if (savedInstanceState != null) {
            // a restored dialog is not rebuilt, it is closed instead
            dismiss()
            // Returning null leaves the fragment without a view, so onViewCreated is not called
            // for this restored instance.
            return null
        }
        // requestFeature throws AndroidRuntimeException if the window content was already set, so
        // the failure is logged and setup continues; a ColorDrawable of 0 is fully transparent.
        dialog!!.window?.let { window ->
            try {
                window.requestFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
                Timber.e(e)
            }
            window.setBackgroundDrawable(ColorDrawable(0))
            window.attributes.windowAnimations = R.style.DialogAnimation
        }
        binding = DialogGeneralBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs on every way of closing, including the early dismiss() in onCreateView; the dismiss
     * lambda runs first, and the null-checked cancel covers dialogs that never started a timer.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction()
        countDownTimer?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes priority over arguments because onSaveInstanceState copies the extras
        // into it; args keeps the chosen bundle for the countdown block below.
        val bundle = savedInstanceState ?: arguments!!
        args = bundle

        // An image id of 0 means no header. The header is hidden, the content container is pushed
        // 50dp down with its own rounded white background and padding, and the icon badge loses
        // its top margin.
        val image = bundle.getInt(EXTRA_IMAGE)
        if (image != DEFAULT_VALUE) {
            binding.headerIv.setImageResource(image)
        } else {
            binding.headerIv.visibility = View.GONE
            val layoutParams = binding.contentContainer.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 50.dpToPx().toInt()
            val layoutParamsIcon =
                binding.iconBackground.layoutParams as RelativeLayout.LayoutParams
            layoutParamsIcon.topMargin = 0
            binding.contentContainer.setBackgroundResource(R.drawable.shape_white_rounded_dialog)
            binding.contentContainer.setPaddingRelative(
                24.dpToPx().toInt(),
                64.dpToPx().toInt(),
                24.dpToPx().toInt(),
                16.dpToPx().toInt()
            )
        }
        // Icon priority: a non-empty URL wins and loads a rounded picture through Coil with a
        // placeholder while hiding the plain icon. Otherwise an icon id of 0 hides the whole badge
        // and sets the top padding to 24dp. Otherwise the resource icon is shown and tinted.
        val imageUrl = bundle.getString(EXTRA_IMAGE_URL)
        if (imageUrl?.isNotEmpty() == true) {
            binding.iconRounded.visibility = View.VISIBLE
            // The ?. passes null on to load when parseUrl returns null.
            binding.iconRounded.load(BaseUrlProvider.parseUrl(imageUrl)?.toString()) {
                placeholder(R.drawable.profilepic)
            }
            binding.icon.visibility = View.GONE
        } else if (bundle.getInt(EXTRA_ICON) == DEFAULT_VALUE) {
            binding.iconBackground.visibility = View.GONE
            binding.contentContainer.updatePaddingRelative(top = 24.dpToPx().toInt())
        } else {
            binding.icon.setImageResource(bundle.getInt(EXTRA_ICON))
            // SRC_ATOP paints the stored color only over the badge drawable's existing pixels, so
            // its shape is kept; when no background was configured the builder stores 0 here.
            binding.icon.background.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    bundle.getInt(EXTRA_ICON_BACKGROUND),
                    BlendModeCompat.SRC_ATOP
                )
            )
            // The builder always writes this key, so the -1 sentinel is what tells an absent
            // filter apart from a real color.
            if (bundle.getInt(
                    EXTRA_ICON_COLOR_FILTER,
                    NO_COLOR_FILTER
                ) != NO_COLOR_FILTER
            ) {
                binding.icon.drawable?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        bundle.getInt(EXTRA_ICON_COLOR_FILTER),
                        BlendModeCompat.SRC_ATOP
                    )
                )
            }
            // Each side falls back to the alert_icon_padding dimension unless Builder.build wrote
            // an override for the chosen icon; for example, ic_clock gets 0 on all four sides.
            // setPaddingRelative takes start, top, end, bottom, so the left and right values apply
            // as start and end.
            val defaultIconPadding = activity!!.resources.getDimensionPixelSize(
                R.dimen.alert_icon_padding
            )
            val paddingTop = bundle.getInt(EXTRA_ICON_PADDING_TOP, defaultIconPadding)
            val paddingLeft = bundle.getInt(EXTRA_ICON_PADDING_LEFT, defaultIconPadding)
            val paddingRight = bundle.getInt(EXTRA_ICON_PADDING_RIGHT, defaultIconPadding)
            val paddingBottom = bundle.getInt(EXTRA_ICON_PADDING_BOTTOM, defaultIconPadding)
            binding.icon.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        // Title and text appear only when non-empty. Text is read as a CharSequence, so styled
        // resource text from getText keeps its spans.
        val title = bundle.getString(EXTRA_TITLE)
        if (title.isNullOrEmpty()) {
            binding.title.visibility = View.GONE
        } else {
            binding.title.visibility = View.VISIBLE
            binding.title.text = title
        }
        val text = bundle.getCharSequence(EXTRA_TEXT)
        if (text.isNullOrEmpty()) {
            binding.text.visibility = View.GONE
        } else {
            binding.text.visibility = View.VISIBLE
            binding.text.text = text
        }
        val hasCancel = bundle.getBoolean(EXTRA_CANCEL)
        val positiveText = bundle.getString(EXTRA_POSITIVE_TEXT)
        val positiveTextColor = bundle.getInt(EXTRA_POSITIVE_TEXT_COLOR)
        val negativeText = bundle.getString(EXTRA_NEGATIVE_TEXT)
        val withBigPositiveText = bundle.getBoolean(EXTRA_WITH_BIG_POSITIVE_TEXT)
        val isReportFlow = bundle.getBoolean(EXTRA_REPORT_FLOW)
        // There are three cases. Explicit negative text labels the small negative button, or the
        // big one in report flow. A cancel flag without text shows the small button with its
        // layout label, or in report flow the big one labelled misc_continue. With neither, the
        // negative button is hidden and the big positive layout is forced. In the first two cases
        // withBigPositiveText picks the layout.
        if (!negativeText.isNullOrEmpty()) {
            // has negative text
            if (isReportFlow) {
                binding.negativeBtn.visibility = View.GONE
                binding.bigNegativeBtn.visibility = View.VISIBLE
                binding.bigNegativeBtn.text = negativeText
            } else {
                binding.negativeBtn.visibility = View.VISIBLE
                binding.negativeBtn.text = negativeText
            }
            setButtonLayout(if (withBigPositiveText) BUTTON_BIG else BUTTON_SMALL)
        } else if (hasCancel) {
            if (isReportFlow) {
                binding.negativeBtn.visibility = View.GONE
                binding.bigNegativeBtn.visibility = View.VISIBLE
                binding.bigNegativeBtn.text = context!!.resources.getString(R.string.misc_continue)
            } else {
                binding.negativeBtn.visibility = View.VISIBLE
            }
            setButtonLayout(if (withBigPositiveText) BUTTON_BIG else BUTTON_SMALL)
        } else {
            // no negative text
            setButtonLayout(BUTTON_BIG)
            binding.negativeBtn.visibility = View.GONE
        }
        // This must follow setButtonLayout, which decides whether the big or small positive button
        // is visible. For example, with no negative text and no cancel flag, the text lands on
        // bigPositiveBtn.
        if (!positiveText.isNullOrEmpty()) {
            if (binding.bigPositiveBtn.visibility == View.VISIBLE) {
                binding.bigPositiveBtn.text = positiveText
            } else {
                binding.positiveBtn.text = positiveText
            }
        }
        // A value of 0 means no color was set. The big button takes the color as a background
        // tint, while the small one takes it as text color. The small button's ripple is tinted
        // whenever it is a MaterialButton, even when it is hidden.
        if (positiveTextColor != 0) {
            if (binding.bigPositiveBtn.visibility == View.VISIBLE) {
                ViewCompat.setBackgroundTintList(
                    binding.bigPositiveBtn,
                    ColorStateList.valueOf(positiveTextColor)
                )
            } else {
                binding.positiveBtn.setTextColor(positiveTextColor)
            }
            if (binding.positiveBtn is MaterialButton) {
                (binding.positiveBtn as MaterialButton).rippleColor =
                    ColorStateList.valueOf(positiveTextColor)
            }
        }
        // Each button gets its own action object, built with this fragment and wrapped in
        // ClickThrottle with 200.
        binding.negativeBtn.setOnClickListener(ClickThrottle(200, SkipClickAction(this)))
        binding.bigNegativeBtn.setOnClickListener(ClickThrottle(200, DismissClickAction(this)))
        binding.positiveBtn.setOnClickListener(ClickThrottle(200, ConfirmClickAction(this)))
        binding.bigPositiveBtn.setOnClickListener(ClickThrottle(200, CancelClickAction(this)))
        // Countdown mode overrides the layout chosen above. The big positive layout is forced, the
        // title is enlarged and colored, and the negative button is shown with a fixed label. A
        // duration of zero or less goes straight to the reveal state.
        if (args.getBoolean(EXTRA_WITH_COUNTDOWN)) {
            val millisInFuture = args.getLong(EXTRA_TIMER_MILLIS)
            binding.title.visibility = View.VISIBLE
            setButtonLayout(BUTTON_BIG)
            binding.title.textSize = 26f
            binding.title.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_blue_light))
            binding.negativeBtn.visibility = View.VISIBLE
            binding.negativeBtn.setText(R.string.hyperlocal_dejavu_no_reveal)
            if (millisInFuture <= 0) {
                showRevealState()
            } else {
                // getString with a default returns the platform OK label when the stored positive
                // text is null, which the builder writes whenever no positive text was given.
                binding.bigPositiveBtn.text = args.getString(EXTRA_POSITIVE_TEXT, context!!.resources.getString(android.R.string.ok))
                // Ticks with a 1000 ms interval, so a duration of 90000 ms gives roughly one title
                // update through millisToHMS per second before onFinish switches to the reveal
                // state.
                countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        binding.title.text = millisUntilFinished.millisToHMS()
                    }

                    override fun onFinish() {
                        showRevealState()
                    }
                }.start()
            }
        }
    }

    /**
     * An IllegalStateException, such as from showing after the host saved its state, is logged
     * instead of propagating.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Returns -1 in place of a back stack id when showing fails.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            super.show(transaction, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
            -1
        }
    }

    /**
     * Reached when the countdown finishes or starts at zero. The title blinks with the zero-timer
     * text, and the big button gets the reveal label. A MaterialButton also gets a blue tint and
     * the wand icon, and its end padding is 32dp against 24dp at the start.
     */
    private fun showRevealState() {
        binding.title.setText(R.string.misc_timer_zero)
        val anim = AnimationUtils.loadAnimation(context, R.anim.blink)
        binding.title.startAnimation(anim)
        binding.bigPositiveBtn.text = context!!.resources.getString(R.string.hyperlocal_dejavu_reveal)
        if (binding.bigPositiveBtn is MaterialButton) {
            ViewCompat.setBackgroundTintList(
                binding.bigPositiveBtn,
                AppCompatResources.getColorStateList(context!!, R.color.spotted_blue_light)
            )
            (binding.bigPositiveBtn as MaterialButton).setIconResource(R.drawable.ic_magic_wand)
        }
        binding.bigPositiveBtn.setPaddingRelative(24.dpToPx().toInt(), 16.dpToPx().toInt(), 32.dpToPx().toInt(), 16.dpToPx().toInt())
    }

    /**
     * BUTTON_BIG stacks the buttons vertically and centers them, using the big positive button.
     * Any other value lays them out in a row at the end, using the small positive button. Only the
     * positive buttons are toggled; the negative buttons keep the visibility set by the caller.
     */
    private fun setButtonLayout(type: Int) {
        if (type == BUTTON_BIG) {
            binding.buttonContainer.gravity = Gravity.CENTER
            binding.buttonContainer.orientation = LinearLayout.VERTICAL
            binding.bigPositiveBtn.visibility = View.VISIBLE
            binding.positiveBtn.visibility = View.GONE
        } else {
            binding.buttonContainer.gravity = Gravity.END
            binding.buttonContainer.orientation = LinearLayout.HORIZONTAL
            binding.positiveBtn.visibility = View.VISIBLE
            binding.bigPositiveBtn.visibility = View.GONE
        }
    }

    /**
     * DEFAULT_VALUE 0 marks an unset resource id, image or color throughout. NO_COLOR_FILTER -1
     * marks an unset icon color filter. The two layout codes are only compared with each other.
     */
    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_TEXT = "extra_text"
        private const val EXTRA_POSITIVE_TEXT = "extra_positive_text"
        private const val EXTRA_POSITIVE_TEXT_COLOR = "extra_positive_text_color"
        private const val EXTRA_NEGATIVE_TEXT = "extra_negative_text"
        private const val EXTRA_CANCEL = "extra_cancel"
        private const val EXTRA_REPORT_FLOW = "extra_report_flow"
        private const val EXTRA_WITH_BIG_POSITIVE_TEXT = "extra_with_big_positive_text"
        private const val EXTRA_ICON = "extra_icon"
        private const val EXTRA_IMAGE = "extra_image"
        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_ICON_BACKGROUND = "extra_icon_background"
        private const val EXTRA_ICON_COLOR_FILTER = "extra_icon_color_filter"
        private const val EXTRA_ICON_PADDING_TOP = "extra_icon_padding_top"
        private const val EXTRA_ICON_PADDING_LEFT = "extra_icon_padding_left"
        private const val EXTRA_ICON_PADDING_RIGHT = "extra_icon_padding_right"
        private const val EXTRA_ICON_PADDING_BOTTOM = "extra_icon_padding_bottom"
        private const val EXTRA_WITH_COUNTDOWN = "extra_with_countdown"
        private const val EXTRA_TIMER_MILLIS = "extra_timer_millis"
        private const val BUTTON_BIG = 2
        private const val BUTTON_SMALL = 1
        private const val DEFAULT_VALUE = 0
        private const val NO_COLOR_FILTER = -1
    }

    /**
     * Collects settings as plain mutable fields. In build, a resource-id variant that is non-zero
     * takes precedence over the matching raw value, so titleRes must stay 0 for title to be used.
     */
    class Builder(val context: FragmentActivity) {

        var title: String? = null
        var titleRes: Int = DEFAULT_VALUE
        var text: CharSequence? = null
        var textRes: Int = DEFAULT_VALUE
        var imageRes: Int = DEFAULT_VALUE
        var imageUrl: String? = null
        var positiveText: String? = null
        var positiveTextRes: Int = DEFAULT_VALUE
        var negativeTextRes: Int = DEFAULT_VALUE
        var withBigPositiveText: Boolean = false
        var reportFlow: Boolean = false
        var cancelable: Boolean = false
        var iconRes: Int = DEFAULT_VALUE
        var iconColorFilter: Int = NO_COLOR_FILTER
        var iconColorFilterRes: Int = DEFAULT_VALUE
        var positiveTextColor: Int = DEFAULT_VALUE
        var iconBackgroundColor: Int = DEFAULT_VALUE
        var iconBackgroundRes: Int = DEFAULT_VALUE
        var timerMillis: Long = 0
        var withCountdown: Boolean = false
        private var dismissCallback: () -> Unit = {}
        private var negativeCallback: () -> Unit = {}
        var positiveCallback: () -> Unit = {}

        /**
         * Resolves every resource against the activity at build time, so the Bundle holds final
         * strings and color ints rather than ids.
         */
        fun build(): GeneralDialogFragment {
            val frag = GeneralDialogFragment()
            val args = Bundle()
            args.putInt(EXTRA_IMAGE, imageRes)
            args.putString(EXTRA_IMAGE_URL, imageUrl)
            args.putString(EXTRA_TITLE, if (titleRes != DEFAULT_VALUE) context.resources.getString(titleRes) else title)
            args.putCharSequence(EXTRA_TEXT, if (textRes != DEFAULT_VALUE) context.resources.getText(textRes) else text)
            args.putBoolean(EXTRA_WITH_BIG_POSITIVE_TEXT, withBigPositiveText)
            args.putBoolean(EXTRA_REPORT_FLOW, reportFlow)
            args.putInt(EXTRA_ICON, iconRes)
            // Per-icon padding overrides, read later by onViewCreated; other icons get the default
            // padding on every side.
            when (iconRes) {
                R.drawable.ic_paperplane_24dp -> {
                    args.putInt(EXTRA_ICON_PADDING_BOTTOM, 18.dpToPx().toInt())
                }
                R.drawable.ic_clock -> {
                    args.putInt(EXTRA_ICON_PADDING_LEFT, 0)
                    args.putInt(EXTRA_ICON_PADDING_TOP, 0)
                    args.putInt(EXTRA_ICON_PADDING_RIGHT, 0)
                    args.putInt(EXTRA_ICON_PADDING_BOTTOM, 0)
                }
            }

            args.putInt(
                EXTRA_ICON_BACKGROUND,
                if (iconBackgroundRes != DEFAULT_VALUE) ContextCompat.getColor(
                    context,
                    iconBackgroundRes
                ) else iconBackgroundColor
            )
            args.putString(
                EXTRA_POSITIVE_TEXT, if (positiveTextRes != DEFAULT_VALUE) context.resources.getString(positiveTextRes) else positiveText
            )
            // positiveTextColor holds a color resource id in the builder and becomes a resolved
            // color int in the Bundle, with 0 passed through as unset.
            args.putInt(
                EXTRA_POSITIVE_TEXT_COLOR,
                if (positiveTextColor != DEFAULT_VALUE) ContextCompat.getColor(context,
                    positiveTextColor) else DEFAULT_VALUE
            )
            // The negative label can come only from a resource. Without one the key holds null,
            // and the cancel flag alone decides whether a negative button appears.
            args.putString(
                EXTRA_NEGATIVE_TEXT, if (negativeTextRes != DEFAULT_VALUE) context.resources.getString(
                    negativeTextRes) else null
            )
            args.putBoolean(EXTRA_CANCEL, cancelable)
            // The lambdas go straight onto the fragment instance instead of into the Bundle.
            frag.negativeAction = negativeCallback
            frag.positiveAction = positiveCallback
            frag.dismissAction = dismissCallback
            args.putInt(
                EXTRA_ICON_COLOR_FILTER,
                if (iconColorFilterRes != DEFAULT_VALUE) ContextCompat.getColor(
                    context,
                    iconColorFilterRes
                ) else iconColorFilter
            )
            args.putBoolean(GeneralDialogFragment.EXTRA_WITH_COUNTDOWN, withCountdown)
            args.putLong(GeneralDialogFragment.EXTRA_TIMER_MILLIS, timerMillis)
            frag.arguments = args
            return frag
        }

        /**
         * Unlike setFormattedMessage, this setter and setNegativeAction return Unit and cannot be
         * chained.
         */
        fun setDismissAction(callback: () -> Unit) {
            dismissCallback = callback
        }

        fun setNegativeAction(callback: () -> Unit) {
            negativeCallback = callback
        }

        /**
         * Formats the resource string into text; a non-zero textRes still takes precedence over it
         * in build.
         */
        fun setFormattedMessage(@StringRes messageRes: Int, vararg formatArgs: Any): Builder {
            this.text = context.resources.getString(messageRes, *formatArgs)
            return this
        }
    }
}
