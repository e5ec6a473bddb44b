/*
 * Shows a full-screen dialog whose whole look is decided by keys in its arguments Bundle, which
 * the nested Builder resolves and writes. onCreateView inflates the layout and wraps its views in
 * a CountdownBinding. onViewCreated then reads the Bundle to set up the header image, icon, title,
 * text and buttons, and can start a countdown. setButtonLayout and showRevealButton use the
 * binding, so they only work after onCreateView has assigned it. The three callbacks are plain
 * fields set by Builder.build and are not stored in the Bundle. A restored instance dismisses
 * itself instead of rebuilding.
 */
package de.tallator.bibflirt.ui.dialogs

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.AndroidRuntimeException
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import coil.request.ImageRequest
import androidx.core.view.isVisible
import androidx.core.view.updatePaddingRelative
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView

import app.event.ImageLoaders
import app.toolbar.ToolbarDialogFragment
import app.core.DebouncedClickListener2
import app.core.parseUrl
import app.dialogs.CountdownTimer
import app.dialogs.DialogCancelClickListener
import app.dialogs.DialogConfirmClickListener
import app.dialogs.DialogDismissClickListener
import app.dialogs.DialogPrimaryClickListener
import app.dialogs.DialogSecondaryClickListener
import app.binding.CountdownBinding

import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.dpToPx
import androidx.viewbinding.ViewBindings
import timber.log.Timber

/**
 * Dialog fragment configured only through Bundle keys such as "extra_title" and "extra_icon", plus
 * callback fields that only Builder.build assigns.
 */
class GeneralDialogFragment : ToolbarDialogFragment() {
    /**
     * Assigned in onCreateView; reading it before then, or after onCreateView returned early,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: CountdownBinding

    /**
     * These default to no-op lambdas. They are not saved in the Bundle, so a recreated instance
     * would hold only these defaults.
     */
    var onPositiveCallback: () -> Unit = {}
    var onNegativeCallback: () -> Unit = {}
    var onDismissCallback: () -> Unit = {}

    /**
     * Set only in the countdown branch of onViewCreated, and cancelled in onDismiss.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the Bundle that onViewCreated configured the views from.
     */
    private lateinit var args: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME means the dialog draws no frame of its own, so the inflated card supplies
        // all the visible chrome.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("DialogFragmentGeneral onCreateView %s", savedInstanceState)

        // On restore, the dialog dismisses itself and returns no view, so onViewCreated is not
        // called and the binding stays unassigned.
        if (savedInstanceState != null) {
            dismiss()
            return null
        }

        // requestFeature throws AndroidRuntimeException if the window's content is already set;
        // that case is logged and setup goes on.
        val window = dialog!!.window
        if (window != null) {
            try {
                window.requestFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
                Timber.e(e)
            }

            // A transparent window background lets the card's rounded corners show. The animation
            // style is written directly into the window's attributes object.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val wlp = window.attributes
            wlp.windowAnimations = R.style.DialogAnimation
        }

        // The view is inflated without attaching it, because the fragment returns it as its own
        // root.
        val root = inflater.inflate(R.layout.dialogfragment_general, container, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun requireChild(id: Int): View =
            ViewBindings.findChildViewById<View>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Each cast throws ClassCastException if the layout's view under that ID has another type.
        val bigNegativeBtn = requireChild(R.id.bigNegativeBtn) as Button
        val bigPositiveBtn = requireChild(R.id.bigPositiveBtn) as Button
        val buttonContainer = requireChild(R.id.buttonContainer) as LinearLayout
        val closeBtn = requireChild(R.id.close_btn) as ImageView
        val contentContainer = requireChild(R.id.contentContainer) as LinearLayout
        val headerIv = requireChild(R.id.headerIv) as ImageView
        val icon = requireChild(R.id.icon) as ImageView
        val iconBackground = requireChild(R.id.iconBackground) as FrameLayout
        val iconRounded = requireChild(R.id.iconRounded) as ShapeableImageView
        val negativeBtn = requireChild(R.id.negativeBtn) as Button
        val newIcon = requireChild(R.id.newIcon) as ImageView
        val positiveBtn = requireChild(R.id.positiveBtn) as Button
        val text = requireChild(R.id.text) as TextView
        val title = requireChild(R.id.title) as TextView

        // The cast requires the root of dialogfragment_general to be a MaterialCardView.
        binding = CountdownBinding(
            root as MaterialCardView, bigNegativeBtn, bigPositiveBtn, buttonContainer, closeBtn,
            contentContainer, headerIv, icon, iconBackground, iconRounded, negativeBtn,
            newIcon, positiveBtn, text, title
        )
        return binding.root
    }

    /**
     * This runs on every dismissal, including cancel by back press or outside touch when
     * cancelable. The callback fires before any running countdown is stopped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback()
        countDownTimer?.cancel()
    }

    /**
     * Copies the Builder's keys into the saved state.
     */
    override fun onSaveInstanceState(outBundle: Bundle) {
        super.onSaveInstanceState(outBundle)
        outBundle.putAll(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        args = savedInstanceState ?: arguments!!
        val imageResId = args.getInt("extra_image")
        val newIcon = args.getBoolean("extra_new_icon")
        // newIcon takes priority and fills the header with a white color. Otherwise a non-zero
        // image ID is shown. With neither, the header is hidden and the content becomes its own
        // rounded white card: top margin 50dp, padding 24/64/24/16dp, and the icon moved to the
        // top edge.
        if (newIcon) {
            binding.headerIv.setImageResource(R.color.white)
        } else if (imageResId != NONE) {
            binding.headerIv.setImageResource(imageResId)
        } else {
            binding.headerIv.visibility = View.GONE
            (binding.contentContainer.layoutParams as RelativeLayout.LayoutParams).topMargin =
                50.dpToPx().toInt()
            (binding.iconBackground.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
            binding.contentContainer.setBackgroundResource(R.drawable.shape_white_rounded_dialog)
            binding.contentContainer.setPaddingRelative(24.dpToPx().toInt(), 64.dpToPx().toInt(), 24.dpToPx().toInt(), 16.dpToPx().toInt())
        }

        // A non-empty URL takes priority over any icon resource. The image loads into the rounded
        // view, and the plain icon is hidden while its background stays visible.
        val iconUrl = args.getString("extra_image_url")
        if (!iconUrl.isNullOrEmpty()) {
            binding.iconRounded.isVisible = true
            // Loads the image into the rounded icon, with the profile picture as placeholder
            val iconRounded = binding.iconRounded
            val url = iconUrl.parseUrl()
            val imageLoader = ImageLoaders.imageLoader(iconRounded.context)
            val request = ImageRequest.Builder(iconRounded.context)
                .data(url)
                .target(iconRounded)
                .placeholder(R.drawable.profilepic)
            imageLoader.enqueue(request.build())
            binding.icon.isGone = true
        } else if (args.getInt("extra_icon") == NONE) {
            binding.iconBackground.isGone = true
            binding.contentContainer.updatePaddingRelative(
                top = 24.dpToPx().toInt(),
            )
        } else {
            val newIcon = args.getBoolean("extra_new_icon")
            val iconResId = args.getInt("extra_icon")

            // A "new" icon goes into the separate newIcon view, without the tinted circle behind
            // it.
            if (newIcon) {
                binding.newIcon.setImageResource(iconResId)
                binding.iconBackground.isGone = true
            } else {
                binding.icon.setImageResource(iconResId)
                val backgroundColor: Int =
                    args.getInt("extra_icon_background")
                // SRC_ATOP paints the color only where the background drawable is opaque. A value
                // of 0, which is transparent, leaves the background unchanged.
                binding.icon.background.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(backgroundColor,
                        BlendModeCompat.SRC_ATOP
                    )

                // Both a missing key and the Builder default are -1, which skips the tint. Opaque
                // white also has the ColorInt -1, so it cannot be passed as a filter.
                if (args.getInt("extra_icon_color_filter", -1) != -1) {
                    binding.icon.drawable?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(args.getInt("extra_icon_color_filter"),
                            BlendModeCompat.SRC_ATOP
                        )
                }
                // Each side falls back to alert_icon_padding unless the Builder wrote an override.
                // The left value is applied as the start padding.
                val defaultPadding = activity!!.resources.getDimensionPixelSize(R.dimen.alert_icon_padding)

                val top: Int = args.getInt("extra_icon_padding_top", defaultPadding)
                val left: Int = args.getInt("extra_icon_padding_left", defaultPadding)
                val right: Int = args.getInt("extra_icon_padding_right", defaultPadding)
                val bottom: Int = args.getInt("extra_icon_padding_bottom", defaultPadding)
                binding.icon.setPaddingRelative(left, top, right, bottom)
            }
        }

        val title = args.getString("extra_title")
        // An empty or missing title or text hides its view rather than showing a blank line.
        if (title.isNullOrEmpty()) {
            binding.title.isGone = true
        } else {
            binding.title.isVisible = true
            binding.title.text = title
        }

        val text = args.getCharSequence("extra_text")

        if (text.isNullOrEmpty()) {
            binding.text.isGone = true
        } else {
            binding.text.isVisible = true
            binding.text.text = text
        }

        // extra_cancel does two jobs: it decides whether the negative button appears when no
        // negative text is given, and it sets isCancelable further down.
        val withCancel = args.getBoolean("extra_cancel")
        val positiveText = args.getString("extra_positive_text")
        val positiveTextColor = args.getInt("extra_positive_text_color")
        val negativeText = args.getString("extra_negative_text")
        val withBigPositiveText = args.getBoolean("extra_with_big_positive_text")
        val showCloseButton = args.getBoolean("extra_show_close_button")
        val isReportFlow = args.getBoolean("extra_report_flow")

        // Example: cancelable=true, no negative text, withBigPositiveText=false gives a small
        // negative button and the HORIZONTAL layout, with the small positive button aligned to the
        // end. With cancelable=false, the layout is VERTICAL and only the big positive button
        // shows.
        if (negativeText.isNullOrEmpty()) {
            if (withCancel) {
                if (isReportFlow) {
                    binding.negativeBtn.isGone = true
                    binding.bigNegativeBtn.isVisible = true
                    binding.bigNegativeBtn.text = context!!.resources.getString(R.string.misc_continue)
                } else {
                    binding.negativeBtn.isVisible = true
                }
                setButtonLayout(if (withBigPositiveText) ButtonLayout.VERTICAL else ButtonLayout.HORIZONTAL)
            } else {
                setButtonLayout(ButtonLayout.VERTICAL)
                binding.negativeBtn.isGone = true
            }
        } else {
            // A supplied negative text always shows a negative button, whatever extra_cancel says.
            if (isReportFlow) {
                binding.negativeBtn.isGone = true
                binding.bigNegativeBtn.isVisible = true
                binding.bigNegativeBtn.text = negativeText
            } else {
                binding.negativeBtn.isVisible = true
                binding.negativeBtn.text = negativeText
            }
            setButtonLayout(if (withBigPositiveText) ButtonLayout.VERTICAL else ButtonLayout.HORIZONTAL)
        }

        // This must follow the setButtonLayout calls above, because the text goes to whichever
        // positive button that call made visible.
        if (!positiveText.isNullOrEmpty()) {
            if (binding.bigPositiveBtn.isVisible) {
                binding.bigPositiveBtn.text = positiveText
            } else {
                binding.positiveBtn.text = positiveText
            }
        }
        // 0 means no color was set. The big button gets the color as its background tint, while
        // the small button gets it as its text color.
        if (positiveTextColor != 0) {
            if (binding.bigPositiveBtn.isVisible) {
                ViewCompat.setBackgroundTintList(binding.bigPositiveBtn, ColorStateList.valueOf(positiveTextColor))
            } else {
                binding.positiveBtn.setTextColor(positiveTextColor)
            }
            // The ripple is set on the small positive button even when the big one is the visible
            // one.
            if (binding.positiveBtn is MaterialButton) {
                (binding.positiveBtn as MaterialButton).rippleColor =
                    ColorStateList.valueOf(positiveTextColor)
            }
        }

        binding.closeBtn.apply {
            if (showCloseButton) {
                isVisible = true
            } else {
                isGone = true
            }
        }

        // This controls whether back press and outside touch can dismiss the dialog.
        isCancelable = args.getBoolean("extra_cancel")
        // Each of the five buttons gets its own listener kind, wrapped in DebouncedClickListener2.
        // The small negative button maps to the Confirm listener and the big negative button to
        // the Cancel listener.
        binding.closeBtn.setOnClickListener(DebouncedClickListener2(DialogDismissClickListener(this@GeneralDialogFragment)))
        binding.negativeBtn.setOnClickListener(DebouncedClickListener2(DialogConfirmClickListener(this@GeneralDialogFragment)))
        binding.bigNegativeBtn.setOnClickListener(DebouncedClickListener2(DialogCancelClickListener(this@GeneralDialogFragment)))
        binding.positiveBtn.setOnClickListener(DebouncedClickListener2(DialogSecondaryClickListener(this@GeneralDialogFragment)))
        binding.bigPositiveBtn.setOnClickListener(DebouncedClickListener2(DialogPrimaryClickListener(this@GeneralDialogFragment)))

        // Countdown mode overrides the earlier button setup: the title is forced visible at 26sp
        // in light blue, the layout is VERTICAL, and the negative button shows the no-reveal
        // label.
        if (args.getBoolean("extra_with_countdown")) {
            val millis = args.getLong("extra_timer_millis")
            binding.title.isVisible = true
            setButtonLayout(ButtonLayout.VERTICAL)
            binding.title.textSize = 26f
            binding.title.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_light_blue))
            binding.negativeBtn.isVisible = true
            binding.negativeBtn.setText(R.string.hyperlocal_dejavu_no_reveal)

            // A zero or negative duration skips the timer and shows the reveal button at once.
            if (millis <= 0L) {
                showRevealButton()
            } else {
                // The big button shows extra_positive_text, or the platform "OK" if that key is
                // missing. The started timer is kept so onDismiss can cancel it.
                binding.bigPositiveBtn.text = args.getString("extra_positive_text", context!!.resources.getString(android.R.string.ok))
                countDownTimer = CountdownTimer(millis, this, binding).start()
            }
        }
    }
    /**
     * An IllegalStateException from showing, for example after the state has been saved, is
     * logged, and the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }
    /**
     * Returns the back stack ID from super, or -1 when showing threw.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        var result = -1
        try {
            result = super.show(transaction, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }

        return result
    }


    /**
     * Turns the big positive button into the reveal action. The tint and icon are applied only if
     * it is a MaterialButton, and the padding becomes 24/16/32/16dp. This needs an assigned
     * binding and an attached context.
     */
    fun showRevealButton() {
        binding.title.isVisible = false


        binding.bigPositiveBtn.text =
            context!!.resources.getString(R.string.hyperlocal_dejavu_reveal)

        if (binding.bigPositiveBtn is MaterialButton) {
            ViewCompat.setBackgroundTintList(
                binding.bigPositiveBtn,
                ContextCompat.getColorStateList(context!!, R.color.spotted_light_blue)
            )
            (binding.bigPositiveBtn as MaterialButton).setIconResource(R.drawable.ic_magic_wand)
        }

        binding.bigPositiveBtn.setPaddingRelative(24.dpToPx().toInt(), 16.dpToPx().toInt(), 32.dpToPx().toInt(), 16.dpToPx().toInt())
    }


    /**
     * Decides which of the two positive buttons is visible. VERTICAL stacks and centers the
     * buttons with the big one shown, while HORIZONTAL aligns them to the end with the small one
     * shown. The negative buttons are left alone.
     */
    private fun setButtonLayout(buttonLayout: ButtonLayout) {
        if (buttonLayout == ButtonLayout.VERTICAL) {
            binding.buttonContainer.gravity = Gravity.CENTER
            binding.buttonContainer.orientation = LinearLayout.VERTICAL
            binding.bigPositiveBtn.isVisible = true
            binding.positiveBtn.isGone = true

        } else {
            binding.buttonContainer.gravity = Gravity.END
            binding.buttonContainer.orientation = LinearLayout.HORIZONTAL
            binding.positiveBtn.isVisible = true
            binding.bigPositiveBtn.isGone = true
        }
    }

    /**
     * Collects the options and resolves resource IDs into strings and colors at build time with
     * the activity's resources. Wherever a resource field is non-zero, it wins over the matching
     * direct value.
     */
    class Builder(val context: FragmentActivity) {
        @StringRes
        var titleRes: Int = 0
        var title: String? = null

        @StringRes
        var textRes: Int = 0
        var text: CharSequence? = null

        @StringRes
        var positiveTextRes: Int = 0
        var positiveText: String? = null
        /**
         * Although named as a color, this holds a color resource ID, which build resolves with
         * ContextCompat.getColor.
         */
        var positiveTextColor: Int = NONE
        @StringRes
        var negativeTextRes: Int = NONE
        /**
         * Written to extra_cancel, which sets cancelability and also the default negative button.
         */
        var cancelable: Boolean = false
        @ColorRes
        var iconBackgroundRes: Int = NONE
        /**
         * Used only when iconBackgroundRes is 0.
         */
        @ColorInt
        var iconBackgroundColor: Int = NONE

        @DrawableRes
        var imageRes = NONE
        @DrawableRes
        var iconRes = NONE
        @ColorRes
        var iconColorFilterRes = NONE
        /**
         * -1 means no icon tint. It is used only when iconColorFilterRes is 0.
         */
        @ColorInt
        var iconColorFilter = -1
        var onPositiveCallback: () -> Unit = {}
        var onNegativeCallback: () -> Unit = {}
        var onDismissCallback: () -> Unit = {}
        /**
         * A non-empty URL replaces iconRes in the dialog.
         */
        var imageUrl: String? = null
        var withBigPositiveText: Boolean = false
        var showCloseButton: Boolean = false
        /**
         * Affects both the header, which becomes white, and where the icon is drawn.
         */
        var newIcon: Boolean = false

        fun build(): GeneralDialogFragment {
            val fragment = GeneralDialogFragment()
            val args = Bundle()
            args.putInt("extra_image", imageRes)
            args.putString("extra_image_url", imageUrl)
            args.putString("extra_title", if (titleRes != 0) context.resources.getString(titleRes) else title)
            // getText keeps styled spans from the resource, which getString would drop.
            args.putCharSequence("extra_text", if (textRes != 0) context.resources.getText(textRes) else text)
            args.putBoolean("extra_with_big_positive_text", withBigPositiveText)
            args.putBoolean("extra_show_close_button", showCloseButton)
            // This Builder always writes false for report flow and countdown, and 0 for the timer.
            args.putBoolean("extra_report_flow", false)
            args.putInt("extra_icon", iconRes)
            args.putBoolean("extra_new_icon", newIcon)

            // The clock icon gets zero padding on all sides. The paper plane gets only an 18dp
            // bottom override, so its other sides use the default dimension.
            if (iconRes == R.drawable.ic_clock) {
                args.putInt("extra_icon_padding_left", 0)
                args.putInt("extra_icon_padding_top", 0)
                args.putInt("extra_icon_padding_right", 0)
                args.putInt("extra_icon_padding_bottom", 0)
            } else if (iconRes == R.drawable.ic_paperplane_24dp) {
                args.putInt("extra_icon_padding_bottom", 18.dpToPx().toInt())
            }
            args.putInt("extra_icon_background", if (iconBackgroundRes != 0) ContextCompat.getColor(context, iconBackgroundRes) else iconBackgroundColor)
            args.putString("extra_positive_text", if (positiveTextRes != 0) context.resources.getString(positiveTextRes) else positiveText)
            args.putInt("extra_positive_text_color", if (positiveTextColor != NONE) ContextCompat.getColor(context, positiveTextColor) else NONE)
            // Null when unset, so the dialog falls back to extra_cancel to decide on a negative
            // button.
            args.putString("extra_negative_text", if (negativeTextRes != NONE) context.resources.getString(negativeTextRes) else null)
            args.putBoolean("extra_cancel", cancelable)
            // Callbacks go straight onto the instance, since lambdas are not put into the Bundle.
            fragment.onPositiveCallback = onPositiveCallback
            fragment.onNegativeCallback = onNegativeCallback
            fragment.onDismissCallback = onDismissCallback
            args.putInt("extra_icon_color_filter", if (iconColorFilterRes != NONE) ContextCompat.getColor(
                context,
                iconColorFilterRes
            ) else iconColorFilter)
            args.putBoolean("extra_with_countdown", false)
            args.putLong("extra_timer_millis", 0L)
            fragment.arguments = args
            return fragment
        }


        /**
         * Stores the formatted String in text. Because getString returns plain text, any styling
         * is lost. The result is used only while textRes stays 0.
         */
        fun setFormattedText(@StringRes resId: Int, vararg formatArgs: Any?) {
            text = context.resources.getString(resId, *formatArgs)
        }
    }

    companion object {
        /**
         * 0 is used as "not set" for resource IDs and colors throughout the Bundle keys.
         */
        const val NONE = 0
        private enum class ButtonLayout {
            VERTICAL,
            HORIZONTAL
        }
    }
}
