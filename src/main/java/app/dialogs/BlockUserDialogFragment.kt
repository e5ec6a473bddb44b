/*
 * Shows a confirmation dialog for blocking the user named in the extra_user_name argument. Callers
 * set the three callback fields before showing. The close and cancel views run onCancelClick and
 * the block button runs onBlockClick, and each then dismisses the dialog, which runs
 * onDismissClick from onDismiss. The views are bound by hand in onCreateView, and an instance
 * recreated with saved state dismisses itself instead of rebuilding. Both show overloads log an
 * IllegalStateException instead of throwing it.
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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.binding.DialogBlockUserBinding
import app.core.DebouncedClickListener2
import app.core.isActiveFragment
import de.tallator.bibflirt.R
import timber.log.Timber

class BlockUserDialogFragment: androidx.appcompat.app.AppCompatDialogFragment() {
    lateinit var binding: app.binding.DialogBlockUserBinding
    /**
     * The callbacks are plain fields that no bundle stores, so only the instance the caller
     * created holds them; the defaults do nothing.
     */
    var onBlockClick: () -> Unit = {  }
    var onCancelClick: () -> Unit = {  }
    var onDismissClick: () -> Unit = {  }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("DialogFragmentGeneral onCreateView %s", savedInstanceState)

        // A recreated instance would hold only the empty callback defaults, so it closes itself.
        // Returning null also means onViewCreated is not called for it.
        if (savedInstanceState != null) {
            dismiss()
            return null
        }

        // No title and a transparent background
        dialog!!.window?.let { window ->
            try {
                // requestFeature throws AndroidRuntimeException once the window's content is
                // added; the error is logged and setup goes on.
                window.requestFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
                Timber.e(e)
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set dialog animation
            window.attributes.windowAnimations = R.style.DialogAnimation
        }

        val view = inflater.inflate(R.layout.dialogfragment_block_user, container, false)
        // Look up the required views and report the first missing one
        var missingId = R.id.block_btn
        val blockBtn = androidx.viewbinding.ViewBindings.findChildViewById<Button>(view, R.id.block_btn)
        if (blockBtn != null) {
            missingId = R.id.block_description
            val blockDescription = androidx.viewbinding.ViewBindings.findChildViewById<TextView>(view, R.id.block_description)
            if (blockDescription != null) {
                missingId = R.id.block_title
                val blockTitle = androidx.viewbinding.ViewBindings.findChildViewById<TextView>(view, R.id.block_title)
                if (blockTitle != null) {
                    missingId = R.id.cancel_btn
                    val cancelBtn = androidx.viewbinding.ViewBindings.findChildViewById<Button>(view, R.id.cancel_btn)
                    if (cancelBtn != null) {
                        missingId = R.id.close_btn
                        val closeBtn = androidx.viewbinding.ViewBindings.findChildViewById<ImageView>(view, R.id.close_btn)
                        if (closeBtn != null) {
                            missingId = R.id.reasons_ll
                            if (androidx.viewbinding.ViewBindings.findChildViewById<LinearLayout>(view, R.id.reasons_ll) != null) {
                                missingId = R.id.warning_icon
                                if (androidx.viewbinding.ViewBindings.findChildViewById<ImageView>(view, R.id.warning_icon) != null) {
                                    val root = view as FrameLayout
                                    binding = DialogBlockUserBinding(root, blockBtn, blockDescription, blockTitle, cancelBtn, closeBtn)
                                    return root
                                }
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
        // Runs on every dismissal, including after a button callback and after a recreated
        // instance dismisses itself, when it is still the empty default.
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

        // Each handler calls its callback only while isActiveFragment() holds, but dismisses in
        // every case; dismissAllowingStateLoss does not throw after state is saved.
        binding.closeBtn.setOnClickListener(
            DebouncedClickListener2 {
                if(isActiveFragment())
                    onCancelClick()
                dismissAllowingStateLoss()
            }
        )

        binding.cancelBtn.setOnClickListener(
            DebouncedClickListener2 {
                if(isActiveFragment())
                    onCancelClick()
                dismissAllowingStateLoss()
            }
        )

        binding.blockBtn.setOnClickListener(
            DebouncedClickListener2 {
                if(isActiveFragment())
                    onBlockClick()
                dismissAllowingStateLoss()
            }
        )

        // The user name is the format argument for both the title and the block button text.
        binding.blockTitle.text = this.getContext()!!.resources.getString(R.string.misc_question_conversation_block, arguments?.getString("extra_user_name"))
        binding.blockDescription.text = this.getContext()!!.resources.getString(R.string.misc_question_conversation_block2)
        binding.blockBtn.text = this.getContext()!!.resources.getString(R.string.misc_block_user, arguments?.getString("extra_user_name"))
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Committing after the host saved its state throws IllegalStateException; this is
            // logged and nothing is shown.
            super.show(manager, tag)
        } catch (error: IllegalStateException) {
            Timber.e(error)
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            // Gives the commit id, or -1 when showing failed.
            super.show(transaction, tag)
        } catch (error: IllegalStateException) {
            Timber.e(error)
            -1
        }
    }
}
