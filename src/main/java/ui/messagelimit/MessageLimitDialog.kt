/*
 * Dialog fragment that inflates the message limit layout, binds its four views by hand into a
 * HeadLayerBinding and sets the action button to dismiss the dialog. The binding is held from
 * onCreateView until onDestroyView, where it is cleared.
 */
package ui.messagelimit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.binding.HeadLayerBinding
import de.tallator.bibflirt.R

class MessageLimitDialog : DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    private var binding: HeadLayerBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // Inflated without a parent; each required view is then checked, and a missing one throws
        // a NullPointerException naming its resource ID. The root must be a ConstraintLayout for
        // the cast below to succeed.
        val view = inflater.inflate(R.layout.two_message_limit_dialog, null, false)
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val continueBtn = view.findViewById<Button>(R.id.continueBtn) ?: missing(R.id.continueBtn)
        val descTxt = view.findViewById<TextView>(R.id.descTxt) ?: missing(R.id.descTxt)
        val image = view.findViewById<ImageView>(R.id.image)
            ?: missing(R.id.image)
        val titleTxt = view.findViewById<TextView>(R.id.titleTxt) ?: missing(R.id.titleTxt)
        binding = HeadLayerBinding(view as ConstraintLayout, continueBtn, descTxt, image, titleTxt)

        // When the fragment has no dialog, the window styling is skipped.
        dialog?.window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.two_messages_background)
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be released while the fragment
        // object itself may live on.
        binding = null
    }


    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The binding is set in onCreateView, which runs before this.
        // The continue button only closes the dialog.
        this.binding!!.actionButton.setOnClickListener { dismiss() }
    }


}
