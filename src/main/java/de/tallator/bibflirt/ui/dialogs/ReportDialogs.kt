/*
 * Static entry points that build and show the report and block dialogs. Each one packs its inputs
 * into fragment arguments or builder fields and then shows the fragment through the activity's
 * support fragment manager. @JvmStatic makes each helper callable as a plain static method from
 * Java.
 */
package de.tallator.bibflirt.ui.dialogs

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.dialog.DialogShower
import de.tallator.bibflirt.R
import app.dialogs.BlockUserDialogFragment
import app.dialogs.NoOpAction
import app.dialogs.NoOpAction2
import util.AndroidHelpers

object ReportDialogs {
    @JvmStatic
    fun showReportFlowDialog(
        activity: FragmentActivity, userName: String,
        isReportFlow: Boolean, onBlockClick: (() -> Unit)?
    ) {
        val blockUserDialogFragment = BlockUserDialogFragment()
        val args = Bundle()
        args.putBoolean("extra_report_flow", isReportFlow)
        args.putString("extra_user_name", userName)
        // A null callback becomes an empty lambda, so the fragment always holds a callable action.
        blockUserDialogFragment.onBlockClick = onBlockClick ?: {}
        blockUserDialogFragment.onCancelClick = NoOpAction2
        blockUserDialogFragment.onDismissClick = NoOpAction
        // Arguments must be set before show so that the fragment can read them when it is created.
        blockUserDialogFragment.arguments = args
        blockUserDialogFragment.show(
            activity.supportFragmentManager,
            activity.javaClass.name
        )
    }

    @JvmStatic
    fun showMessageDialog(activity: FragmentActivity, text: String, onPositiveCallback: (() -> Unit)?) {
        val builder = GeneralDialogFragment.Builder(activity)
        builder.withBigPositiveText = true
        builder.text = text
        builder.iconRes = R.drawable.ic_warning_32dp
        builder.iconBackgroundRes = R.color.warning_red
        // Marked not cancelable, so the OK button is the intended way out.
        builder.cancelable = false
        builder.positiveTextRes = android.R.string.ok
        // A null callback becomes an empty lambda, so OK always has something to run.
        builder.onPositiveCallback = onPositiveCallback ?: {}
        val dialog = builder.build()
        DialogShower.showUnlessFinishing(
            builder.context,
            dialog,
            builder.context.supportFragmentManager
        )
    }

    @JvmStatic
    fun showReportUserDialog(
        activity: FragmentActivity, userId: Int, userName: String?,
        listener: DialogFragmentReportUser.Listener
    ) {
        val dialogFragmentReportUser = DialogFragmentReportUser()
        // The keys match the ones DialogFragmentReportUser reads in onViewCreated: "user_id" and
        // "listener".
        dialogFragmentReportUser.arguments = AndroidHelpers.bundleOf(
            "user_id" to userId, "user_name" to userName,
            "listener" to listener
        )
        dialogFragmentReportUser.show(
            activity.supportFragmentManager,
            DialogFragmentReportUser::class.java.name
        )
    }
}
