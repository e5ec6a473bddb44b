/*
 * Shows a small untitled info popup with rounded styling, where the OK and close controls both
 * dismiss it. The binding function checks the required children before binding the layout.
 */
package boost.overview

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import de.tallator.bibflirt.R
import app.binding.BoostedOverviewInfoPopupBinding
import de.tallator.bibflirt.utils.viewBinding

class BoostedOverviewInfoDialog : DialogFragment(R.layout.boosted_overview_info_popup) {

    private val binding by viewBinding(InfoPopupBindingFunction)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the no-title style and
        // the theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.CustomFragmentDialogRoundedRadius8)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.okBtn.setOnClickListener {
            dismiss()
        }
        // Both controls dismiss only this popup, since it is shown on the overview's child
        // fragment manager; the overview itself stays open.
        binding.closeBtn.setOnClickListener { dismiss() }
    }

    object InfoPopupBindingFunction : Function1<View, BoostedOverviewInfoPopupBinding> {
        /**
         * Checks closeBtn, ok_btn and textView5 in that order; missingId always holds the id being
         * looked up, so a failure names the first absent view.
         */
        override fun invoke(view: View): BoostedOverviewInfoPopupBinding {
            var missingId = R.id.closeBtn
            val closeBtn = ViewBindings.findChildViewById<ImageView>(view, R.id.closeBtn)
            if (closeBtn != null) {
                missingId = R.id.ok_btn
                val okBtn = ViewBindings.findChildViewById<Button>(view, R.id.ok_btn)
                if (okBtn != null) {
                    missingId = R.id.textView5
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.textView5) != null) {
                        return BoostedOverviewInfoPopupBinding.bind(view)
                    }
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

    }
}
