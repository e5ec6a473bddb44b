/*
 * Shows a warning dialog whose title, description and positive button text come from the
 * extra_title, extra_description and extra_positive_btn_text arguments. The cancel button runs
 * onCancelClick and the positive button runs onPositiveClick, each followed by dismissal, and
 * every dismissal runs onDismissClick from onDismiss. The views are bound by hand in onCreateView,
 * and an instance recreated with saved state dismisses itself. The nested Builder holds a title,
 * description, button text and three actions, with empty defaults.
 */
package app.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.binding.DialogWarningBinding
import app.core.DebouncedClickListener2
import app.core.isActiveFragment
import de.tallator.bibflirt.R
import timber.log.Timber

class WarningDialogFragment: androidx.appcompat.app.AppCompatDialogFragment() {
    lateinit var binding: app.binding.DialogWarningBinding
    /**
     * The callbacks are plain fields that no bundle stores, so they must be set on the shown
     * instance; the defaults do nothing.
     */
    var onPositiveClick: () -> Unit = {  }
    var onCancelClick: () -> Unit = {  }
    var onDismissClick: () -> Unit = {  }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must come before the dialog is built, so it is called in onCreate.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("DialogFragmentGeneral onCreateView %s", savedInstanceState)

        // Recreated instances would carry only empty callbacks, so they close at once. Returning
        // null skips onViewCreated.
        if (savedInstanceState != null) {
            dismiss()
            return null
        }

        // No title and a transparent background
        dialog!!.window?.let { window ->
            try {
                // Throws AndroidRuntimeException if content was already added to the window; the
                // error is logged and setup continues.
                window.requestFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
                Timber.e(e)
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set dialog animation
            window.attributes.windowAnimations = R.style.DialogAnimation
        }

        val view = inflater.inflate(R.layout.dialogfragment_warning, container, false)
        // Look up the required views and report the first missing one
        var missingId = R.id.cancel_btn
        val cancelBtn = androidx.viewbinding.ViewBindings.findChildViewById<Button>(view, R.id.cancel_btn)
        if (cancelBtn != null) {
            missingId = R.id.container
            if (androidx.viewbinding.ViewBindings.findChildViewById<LinearLayout>(view, R.id.container) != null) {
                missingId = R.id.description
                val description = androidx.viewbinding.ViewBindings.findChildViewById<TextView>(view, R.id.description)
                if (description != null) {
                    missingId = R.id.positive_btn
                    val positiveBtn = androidx.viewbinding.ViewBindings.findChildViewById<Button>(view, R.id.positive_btn)
                    if (positiveBtn != null) {
                        missingId = R.id.title
                        val title = androidx.viewbinding.ViewBindings.findChildViewById<TextView>(view, R.id.title)
                        if (title != null) {
                            missingId = R.id.warning_icon
                            if (androidx.viewbinding.ViewBindings.findChildViewById<ImageView>(view, R.id.warning_icon) != null) {
                                val root = view as FrameLayout
                                binding = DialogWarningBinding(root, cancelBtn, description, positiveBtn, title)
                                return root
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs after a button callback, since both handlers dismiss, and after a recreated
        // instance dismisses itself.
        onDismissClick()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keep passed arguments in the saved state
        outState.putAll(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState == null) {
            // Crash when shown without arguments
            arguments!!
        }

        // The callback runs only while isActiveFragment() holds, but the dialog is dismissed
        // either way, even after state was saved.
        binding.cancelBtn.setOnClickListener(
            DebouncedClickListener2 {
                if(isActiveFragment())
                    onCancelClick()
                dismissAllowingStateLoss()
            }
        )

        binding.positiveBtn.setOnClickListener(
            DebouncedClickListener2 {
                if(isActiveFragment())
                    onPositiveClick()
                dismissAllowingStateLoss()
            }
        )

        // A missing argument gives null, which the TextView shows as empty text.
        binding.title.text = getArguments()?.getString("extra_title")
        binding.description.text = getArguments()?.getString("extra_description")
        binding.positiveBtn.text = getArguments()?.getString("extra_positive_btn_text")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Showing after the host saved its state throws IllegalStateException; this is logged
            // instead.
            super.show(manager, tag)
        } catch (error: IllegalStateException) {
            Timber.e(error)
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            // Gives the commit id, or -1 if showing failed.
            super.show(transaction, tag)
        } catch (error: IllegalStateException) {
            Timber.e(error)
            -1
        }
    }

    class Builder(val activity: FragmentActivity) {
        /**
         * The text fields start empty and the actions start as lambdas that do nothing.
         */
        var title = ""
        var description = ""
        var positiveButtonText = ""
        var positiveAction: () -> Unit = {}
        var cancelAction: () -> Unit = {}
        var dismissAction: () -> Unit = {}
    }
}
