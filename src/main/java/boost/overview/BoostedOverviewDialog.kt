/*
 * Shows the boost overview as a bottom sheet that opens at full height and lists the profile's
 * benefits through BoostOverviewAdapter. When the sheet is dismissed, it finishes the hosting
 * activity. The profile must be assigned before the view is created, because onViewCreated passes
 * it straight to the adapter. Tapping a row's info button opens BoostedOverviewInfoDialog as a
 * child dialog.
 */
package boost.overview

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.tallator.bibflirt.R
import app.binding.BoostedOverviewBinding
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.viewBinding

class BoostedOverviewDialog : BottomSheetDialogFragment(R.layout.boosted_overview) {

    private val binding by viewBinding(BoostedOverviewBindingFunction)

    /**
     * Must be set before the fragment's view is created; reading it unset in onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: ModelProfile

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // The show listener resizes and expands the sheet only once the dialog is shown, when
            // its sheet container can be found.
            setOnShowListener(BottomSheetShowListener(this@BoostedOverviewDialog))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal, whether through the close button or otherwise, also ends the host
        // activity.
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val infoListener = object : BoostOverviewAdapter.InfoListener {
            override fun onInfoClick() {
                BoostedOverviewInfoDialog().show(childFragmentManager, "BoostedOverviewInfoPopUp")
            }
        }
        binding.closeBtn.setOnClickListener {
            dismiss()
        }
        val adapter = BoostOverviewAdapter(profile, infoListener)
        // A span count of 1 makes the grid a single column.
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Verifies the four required children in order and records each id before its lookup, so the
     * exception names the first one missing; it binds only when all four are present.
     */
    object BoostedOverviewBindingFunction : Function1<View, BoostedOverviewBinding> {
        override fun invoke(view: View): BoostedOverviewBinding {
            var missingId = R.id.boosted_title
            if (ViewBindings.findChildViewById<TextView>(view, R.id.boosted_title) != null) {
                missingId = R.id.close_btn
                val closeBtn = ViewBindings.findChildViewById<ImageButton>(view, R.id.close_btn)
                if (closeBtn != null) {
                    missingId = R.id.recyclerView
                    val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                    if (recyclerView != null) {
                        missingId = R.id.textView4
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.textView4) != null) {
                            return BoostedOverviewBinding.bind(view)
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }
}
