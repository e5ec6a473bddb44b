package otherprofile

import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.launch
import logging.AppLog

// Actions of the profile sheet (OtherProfileFragment).

/** The sheet's back arrow: closes the sheet, which also closes its screen. */
class UpClickHandler(private val fragment: OtherProfileFragment) : (View) -> Unit {
    override fun invoke(view: View) = fragment.dismiss()
}

/** The sheet's more button: a menu to report or block the person. */
class MoreClickHandler(private val fragment: OtherProfileFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val dejavu = fragment.dejavu ?: return
        val menu = PopupMenu(view.context, view)
        menu.menu.add(0, REPORT, 0, view.resources.getString(R.string.misc_report_user, dejavu.firstname))
        menu.menu.add(0, BLOCK, 1, view.resources.getString(R.string.misc_block_user, dejavu.firstname))
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                REPORT -> {
                    val dialog = DialogFragmentReportUser()
                    dialog.arguments = android.os.Bundle().apply {
                        putInt("user_id", dejavu.user_id)
                        putParcelable("listener", fragment.reportListener)
                    }
                    dialog.show(fragment.parentFragmentManager, DialogFragmentReportUser::class.java.name)
                }
                BLOCK -> OtherProfileFragment.showReportDialog(fragment)
            }
            true
        }
        menu.show()
    }

    private companion object {
        const val REPORT = 1
        const val BLOCK = 2
    }
}

/**
 * The block dialog's block button: removes the person (`DELETE api3/dejavu/{userId}`), so neither
 * sees the other any more, and closes the sheet.
 */
class ReportCallbackHolder(private val fragment: OtherProfileFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity ?: return
        val userId = fragment.dejavu?.user_id ?: fragment.profileId
        activity.lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            val blocked = try {
                MyRetrofit.api.deleteDejavu(userId).isSuccessful
            } catch (e: Exception) {
                AppLog.logger.e(null, e)
                false
            }
            if (blocked) {
                activity.finish()
            } else {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, activity.getText(R.string.misc_block_failed)).show()
            }
        }
    }
}

/** The incomplete-profile prompt's button: opens the viewer's own profile to complete it. */
class IncompleteProfileDialogListener(
    private val builder: GeneralDialogFragment.Builder,
    private val fragment: OtherProfileFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(ProfileActivity.IntentBuilder.createIntent(builder.context))
    }
}
