package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelCommunity

/*
 * Written for the build: the "join this community?" confirmation of the community chooser, which
 * the first commit lacks.
 */

/** Asks the user to confirm the community passed as "extra_community". */
class ConfirmCommunityDialog : DialogFragment() {

    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}
    var onDismiss: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val community = arguments?.getParcelable<ModelCommunity>("extra_community")
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.community_confirm_title, community?.community_name ?: ""))
            .setMessage(R.string.community_confirm_body)
            .setPositiveButton(R.string.community_confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.community_confirm_cancel) { _, _ -> onCancel() }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    /** Collects the dialog's community and callbacks before it is shown. */
    class Builder(val activity: FragmentActivity) {
        var community: ModelCommunity? = null
        var onConfirm: () -> Unit = {}
        var onCancel: () -> Unit = {}
        var onDismiss: () -> Unit = {}
    }
}
