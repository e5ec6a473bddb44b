/*
 * Shows a configurable alert dialog whose whole setup travels in a Bundle of "extra_*" keys, which
 * Builder fills and onViewCreated reads back. onViewCreated picks a header image, a remote round
 * image or a tinted icon, then title, text and a one- or two-button layout, and wires the clicks
 * to a Parcelable ButtonListener. An optional countdown writes the remaining milliseconds back
 * into the fragment arguments on each tick. onSaveInstanceState copies those arguments into the
 * saved state, and onViewCreated prefers that state, so a recreated dialog resumes the timer where
 * it left off.
 */
package de.tallator.bibflirt.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import common.ui.view.extensions.px
import common.ui.view.extensions.setSafeOnClickListener
import de.tallator.bibflirt.R
import app.core.BaseUrlProvider
import com.bumptech.glide.Glide
import de.tallator.bibflirt.helper.applyTint
import timber.log.Timber
import java.util.concurrent.TimeUnit

class DialogFragmentGeneral : AppCompatDialogFragment() {
    /**
     * Read from "extra_button_listener" in onViewCreated; while it is null, button clicks only
     * dismiss the dialog.
     */
    private var buttonListener: ButtonListener? = null

    /**
     * The bundle onViewCreated reads from: the saved state when the fragment is recreated,
     * otherwise the arguments set by Builder.build.
     */
    private var args: Bundle? = null
    /**
     * Created only in countdown mode with a positive start time; onDismiss cancels it.
     */
    private var timer: CountDownTimer? = null

    /**
     * An IllegalStateException from the fragment transaction is only logged, so the call returns
     * to the caller without the dialog necessarily showing.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.d(e)
        }
    }

    /**
     * Final countdown state, used when the timer finishes or starts at zero or below. The title
     * switches to the timer-zero string and blinks, and the big positive button gets the reveal
     * text, a blue tint, a wand icon and padding of 24/16/32/16 dp. It goes through requireView,
     * so it must run only while the view exists; onFinish checks isAdded first.
     */
    private fun showRevealState() {
        requireView().findViewById<TextView>(R.id.title).setText(R.string.misc_timer_zero)
        val anim = AnimationUtils.loadAnimation(context, R.anim.blink)
        requireView().findViewById<TextView>(R.id.title).startAnimation(anim)

        requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn).text =
            getString(R.string.hyperlocal_dejavu_reveal)
        if (requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn) is MaterialButton) {
            val btn = requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn)
            val spottedBlueLight = ContextCompat.getColor(context!!, R.color.spotted_blue_light)
            ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(spottedBlueLight))
            requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn)
                .setIconResource(R.drawable.ic_magic_wand)
        }
        requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn).setPaddingRelative(
            24.px, 16.px, 32.px, 16.px
        )
    }

    /**
     * Vertical mode centers the stack and uses the big positive button; horizontal mode aligns an
     * end-gravity row and uses the small one. Afterwards exactly one positive button is visible,
     * and later code checks bigPositiveBtn's visibility to decide which one gets the text and
     * color.
     */
    private fun setButtonOrientation(orientation: Orientation) {
        if (orientation == Orientation.VERTICAL) {
            requireView().findViewById<LinearLayout>(R.id.buttonContainer).gravity = Gravity.CENTER
            requireView().findViewById<LinearLayout>(R.id.buttonContainer).orientation =
                LinearLayout.VERTICAL
            requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn).visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.positiveBtn).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.buttonContainer).gravity =
                Gravity.END
            requireView().findViewById<LinearLayout>(R.id.buttonContainer).orientation =
                LinearLayout.HORIZONTAL
            requireView().findViewById<MaterialButton>(R.id.positiveBtn).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.bigPositiveBtn).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a frameless full theme; set before the dialog is created so it takes effect.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("DialogFragmentGeneral onCreateView %s", savedInstanceState)

        // The window below gets a transparent background so only the inflated layout is visible.
        val dialog = dialog
        val window = dialog!!.window
        if (window != null) {
            // requestFeature throws AndroidRuntimeException once content has been added to the
            // window; that case is logged and skipped so the background and animation setup below
            // still run.
            try {
                window.requestFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
                Timber.d(e)
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window.attributes
            // Sets the enter/exit animation style on the window's layout attributes.
            lp.windowAnimations = R.style.DialogAnimation
        }
        // Any exception from inflating the main layout falls back to the fail-safe layout, and
        // onViewCreated then looks up the same view ids in whichever layout was inflated.
        try {
            return inflater.inflate(R.layout.dialogfragment_general, container)
        } catch (e: Exception) {
            Timber.d(e)
        }
        return inflater.inflate(R.layout.dialogfragment_general_fail_safe, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tells the listener about the dismissal and stops the countdown, so no further ticks update
     * the arguments.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        buttonListener?.onDismiss2()
        if (timer != null) timer!!.cancel()
    }

    /**
     * Copies all arguments, including the timer value kept current by onTick, into the saved state
     * that onViewCreated later prefers over the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        args = savedInstanceState ?: arguments!!
        val imageRes = args!!.getInt("extra_image")
        // An image id of 0 means no header. The header is hidden and the content card is restyled:
        // 50 dp top margin, the icon background pulled to the top, a rounded white background and
        // padding of 24/64/24/16 dp (8 dp times 3 and 2). The casts require both views to sit in a
        // RelativeLayout.
        if (imageRes != 0) {
            view.findViewById<ImageView>(R.id.headerIv).setImageResource(imageRes)
        } else {
            view.findViewById<ImageView>(R.id.headerIv).visibility = View.GONE
            var params =
                view.findViewById<LinearLayout>(R.id.contentContainer).layoutParams as RelativeLayout.LayoutParams
            params.topMargin = 50.px
            params =
                view.findViewById<FrameLayout>(R.id.iconBackground).layoutParams as RelativeLayout.LayoutParams
            params.topMargin = 0
            view.findViewById<LinearLayout>(R.id.contentContainer)
                .setBackgroundResource(R.drawable.shape_white_rounded_6dp)
            val padding = 8.px
            view.findViewById<LinearLayout>(R.id.contentContainer)
                .setPaddingRelative(padding * 3, 64.px, padding * 3, padding * 2)
        }
        val imageUrl = args!!.getString("extra_image_url")
        // A non-empty URL wins over the icon resource: the circular remote image is loaded with
        // Glide, falls back to profilepic on error, and the plain icon is hidden.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            val imageViewRounded =
                view.findViewById<ShapeableImageView>(R.id.iconRounded)
            imageViewRounded.visibility = View.VISIBLE
            Glide.with(this)
                .load(BaseUrlProvider.parseUrl(imageUrl)?.toString())
                .error(R.drawable.profilepic)
                .circleCrop()
                .into(imageViewRounded)

            view.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        } else {
            // Each icon padding key uses -1 as "not set" and then falls back to
            // alert_icon_padding. For example, Builder gives ic_paperplane_24dp only a bottom
            // value, so it gets 18 dp at the bottom and the dimension on the other three sides,
            // while ic_clock gets 0 on all sides.
            val iconImage = view.findViewById<ImageView>(R.id.icon)
            iconImage.setImageResource(args!!.getInt("extra_icon"))
            val res = activity!!.resources
            val padding = res.getDimensionPixelSize(R.dimen.alert_icon_padding)
            var paddingTop = args!!.getInt("extra_icon_padding_top", -1)
            if (paddingTop == -1) paddingTop = padding
            var paddingLeft = args!!.getInt("extra_icon_padding_left", -1)
            if (paddingLeft == -1) paddingLeft = padding
            var paddingRight = args!!.getInt("extra_icon_padding_right", -1)
            if (paddingRight == -1) paddingRight = padding
            var paddingBottom = args!!.getInt("extra_icon_padding_bottom", -1)
            if (paddingBottom == -1) paddingBottom = padding
            iconImage.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom)
            (iconImage.background as Drawable).applyTint(
                args!!.getInt("extra_icon_background"),
                BlendModeCompat.SRC_ATOP
            )
            // -1 is the "no filter" value that Builder starts with. A resolved color whose ARGB
            // int equals -1, opaque white, therefore takes this skip path as well.
            if (args!!.getInt("extra_icon_color_filter", -1) != -1) {
                iconImage.drawable.applyTint(
                    args!!.getInt("extra_icon_color_filter"),
                    BlendModeCompat.SRC_ATOP
                )
            }
        }

        val title = args!!.getString("extra_title")
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            view.findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.title).text = title
        }
        val text = args!!.getString("extra_text")
        if (text == null || text.isEmpty()) {
            view.findViewById<EmojiAppCompatTextView>(R.id.text).visibility = View.GONE
        } else {
            view.findViewById<EmojiAppCompatTextView>(R.id.text).visibility = View.VISIBLE
            view.findViewById<EmojiAppCompatTextView>(R.id.text).text = text
        }

        // Buttons
        val cancel = args!!.getBoolean("extra_cancel")
        val positiveText = args!!.getString("extra_positive_text")
        val positiveTextColor = args!!.getInt("extra_positive_text_color")
        val negativeText = args!!.getString("extra_negative_text")
        val withBigPositiveText = args!!.getBoolean("extra_with_big_positive_text")
        // Negative-button rules: explicit text shows it with that text; failing that, the
        // cancelable flag shows it with the system Cancel label; otherwise it is hidden and the
        // layout is forced vertical. For example, with no negative text and cancelable false, only
        // the centered big positive button remains.
        if (!TextUtils.isEmpty(negativeText)) {
            view.findViewById<MaterialButton>(R.id.negativeBtn).text = negativeText
            setButtonOrientation(if (withBigPositiveText) Orientation.VERTICAL else Orientation.HORIZONTAL)
            view.findViewById<MaterialButton>(R.id.negativeBtn).visibility = View.VISIBLE
        } else if (cancel) {
            view.findViewById<MaterialButton>(R.id.negativeBtn).text =
                getString(android.R.string.cancel)
            setButtonOrientation(if (withBigPositiveText) Orientation.VERTICAL else Orientation.HORIZONTAL)
            view.findViewById<MaterialButton>(R.id.negativeBtn).visibility = View.VISIBLE
        } else {
            setButtonOrientation(Orientation.VERTICAL)
            view.findViewById<MaterialButton>(R.id.negativeBtn).visibility = View.GONE
        }

        // Text goes to whichever positive button setButtonOrientation left visible; an empty value
        // keeps the layout's own text.
        if (!TextUtils.isEmpty(positiveText)) {
            if (view.findViewById<MaterialButton>(R.id.bigPositiveBtn).visibility == View.VISIBLE) {
                view.findViewById<MaterialButton>(R.id.bigPositiveBtn).text = positiveText
            } else {
                view.findViewById<MaterialButton>(R.id.positiveBtn).text = positiveText
            }
        }
        // A color of 0 means unset. The ripple color is always applied to the small positive
        // button, even when the big one is the visible button.
        if (positiveTextColor != 0) {
            if (view.findViewById<MaterialButton>(R.id.bigPositiveBtn).visibility == View.VISIBLE) {
                view.findViewById<MaterialButton>(R.id.bigPositiveBtn)
                    .setTextColor(positiveTextColor)
            } else {
                view.findViewById<MaterialButton>(R.id.positiveBtn)
                    .setTextColor(positiveTextColor)
            }
            if (view.findViewById<MaterialButton>(R.id.positiveBtn) is MaterialButton) {
                view.findViewById<MaterialButton>(R.id.positiveBtn)
                    .rippleColor = ColorStateList.valueOf(positiveTextColor)
            }
        }

        // After recreation this comes from the saved bundle, since args then points at
        // savedInstanceState.
        buttonListener =
            args!!.getParcelable("extra_button_listener")
        // Every button dismisses first and then calls the listener, and both positive buttons
        // route to onPositiveClick.
        view.findViewById<MaterialButton>(R.id.negativeBtn)
            .setSafeOnClickListener {
                dismiss()
                if (buttonListener != null) {
                    buttonListener!!.onNegativeClick()
                }
            }
        view.findViewById<MaterialButton>(R.id.positiveBtn).setSafeOnClickListener {
            dismiss()
            if (buttonListener != null) {
                buttonListener!!.onPositiveClick()
            }
        }
        view.findViewById<MaterialButton>(R.id.bigPositiveBtn).setSafeOnClickListener {
            dismiss()
            if (buttonListener != null) {
                buttonListener!!.onPositiveClick()
            }
        }

        // Timer
        if (args!!.getBoolean("extra_with_countdown")) {
            // Countdown mode overrides the earlier layout choices: the title is shown at 26 sp in
            // blue whatever "extra_title" held, the buttons stack vertically, and the negative
            // button always shows the no-reveal text.
            val launchMillis = args!!.getLong("extra_timer_millis")

            view.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            setButtonOrientation(Orientation.VERTICAL)
            view.findViewById<TextView>(R.id.title).textSize = 26F
            view.findViewById<TextView>(R.id.title).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.spotted_blue_light
                )
            )

            view.findViewById<MaterialButton>(R.id.negativeBtn).visibility = View.VISIBLE
            view.findViewById<MaterialButton>(R.id.negativeBtn)
                .setText(R.string.hyperlocal_dejavu_no_reveal)

            // A start time of zero or less goes straight to the reveal state. Otherwise the big
            // button shows the positive text, or the system OK label when that value is null,
            // since Builder always writes the key.
            if (launchMillis <= 0L) {
                showRevealState()
            } else {
                view.findViewById<MaterialButton>(R.id.bigPositiveBtn).text = args!!.getString(
                    "extra_positive_text",
                    getString(android.R.string.ok)
                )
                // Ticks every 1000 ms. The title shows minutes, unpadded, then seconds padded to
                // two digits. For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so
                // "2:05".
                timer = object : CountDownTimer(launchMillis, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val timeStr = String.format(
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished).toString() + ":%02d",
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    millisUntilFinished
                                )
                            )
                        )
                        // Null-safe lookup, because a tick can arrive after the view has been
                        // destroyed.
                        this@DialogFragmentGeneral.view?.findViewById<TextView>(R.id.title)?.text = timeStr
                        // Keeps the arguments current so a saved state restarts the countdown from
                        // the remaining time instead of the original length.
                        arguments?.putLong("extra_timer_millis", millisUntilFinished)
                    }

                    override fun onFinish() {
                        // Storing 0 makes a recreated dialog open directly in the reveal state.
                        arguments?.putLong("extra_timer_millis", 0L)
                        if (isAdded) {
                            showRevealState()
                        }
                    }
                }.start()
            }
        }
    }

    enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Base listener whose callbacks do nothing; callers override the ones they need. Its parcel
     * form is a single int 1, and createFromParcel returns a new plain ButtonListener for any
     * nonzero int and null for 0.
     */
    open class ButtonListener : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        open fun onPositiveClick() {}
        open fun onNegativeClick() {}
        open fun onDismiss2() {}
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        class ParcelCreator : Parcelable.Creator<ButtonListener?> {
            override fun createFromParcel(source: Parcel): ButtonListener? {
                return if (source.readInt() != 0) {
                    ButtonListener()
                } else null
            }

            /**
             * Returns an array of nulls of the requested size, matching the nullable element type
             * of the creator.
             */
            override fun newArray(size: Int): Array<ButtonListener?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ButtonListener?> = ParcelCreator()
        }
    }

    /**
     * Fields can be set directly or through the setters, which resolve string and color resources
     * with context when they are called. The color setters store resolved ARGB ints rather than
     * resource ids, and onViewCreated applies those values as colors.
     */
    class Builder(val context: Context) {
        var title: String? = null
        var positiveText: String? = null
        var negativeText: String? = null
        var text: String? = null
        var cancelable = false
        var positiveTextColor = 0
        var iconBackground = 0
        var icon = 0
        var image = 0
        var buttonListener: ButtonListener? = null
        /**
         * Starts at -1, the value onViewCreated treats as no icon filter.
         */
        var iconColorFilter = -1
        /**
         * With withCountdown set, the default of 0 opens the dialog directly in the reveal state.
         */
        var timerMillis: Long = 0
        var withCountdown = false
        var imageUrl: String? = null
        var withBigPositiveText = false

        fun setTitle(@StringRes titleId: Int, vararg formatArgs: Any?): Builder {
            title = context.getString(titleId, *formatArgs)
            return this
        }

        fun setText2(@StringRes textId: Int, vararg formatArgs: Any?): Builder {
            text = context.getString(textId, *formatArgs)
            return this
        }

        fun setNegativeText(@StringRes textId: Int): Builder {
            negativeText = context.getString(textId)
            return this
        }

        fun setPositiveText(@StringRes textId: Int, vararg formatArgs: Any?): Builder {
            positiveText = context.getString(textId, *formatArgs)
            return this
        }

        fun setIconBackground(@ColorRes colorRes: Int): Builder {
            iconBackground = ContextCompat.getColor(context, colorRes)
            return this
        }

        fun setIconColorFilter(@ColorRes colorRes: Int): Builder {
            iconColorFilter = ContextCompat.getColor(context, colorRes)
            return this
        }

        fun setPositiveTextColor(@ColorRes positiveColorId: Int): Builder {
            positiveTextColor = ContextCompat.getColor(context, positiveColorId)
            return this
        }

        /**
         * Every key written here must match the key and type that onViewCreated reads back. The
         * positive text color and icon background are stored as 0 when unset, the value the view
         * code treats as absent.
         */
        fun build(): DialogFragmentGeneral {
            val genericDialog = DialogFragmentGeneral()
            val args = Bundle()
            args.putInt("extra_image", image)
            args.putString("extra_image_url", imageUrl)
            args.putString("extra_title", title)
            args.putString("extra_text", text)
            args.putBoolean("extra_with_big_positive_text", withBigPositiveText)

            args.putInt("extra_icon", icon)
            // Only these two icons get padding keys; any other icon leaves them absent, so
            // onViewCreated falls back to alert_icon_padding on every side.
            when (icon) {
                R.drawable.ic_clock -> {
                    args.putInt("extra_icon_padding_left", 0)
                    args.putInt("extra_icon_padding_top", 0)
                    args.putInt("extra_icon_padding_right", 0)
                    args.putInt("extra_icon_padding_bottom", 0)
                }
                R.drawable.ic_paperplane_24dp -> {
                    args.putInt("extra_icon_padding_bottom", 18.px)
                }
            }
            args.putInt("extra_icon_background", iconBackground)
            args.putString("extra_positive_text", positiveText)
            args.putInt("extra_positive_text_color", positiveTextColor)
            args.putString("extra_negative_text", negativeText)
            args.putBoolean("extra_cancel", cancelable)
            args.putParcelable("extra_button_listener", buttonListener)
            args.putInt("extra_icon_color_filter", iconColorFilter)
            args.putBoolean("extra_with_countdown", withCountdown)
            args.putLong("extra_timer_millis", timerMillis)
            genericDialog.arguments = args
            return genericDialog
        }
    }
}
