package app.dialogs

import android.os.CountDownTimer
import android.view.View
import app.binding.CountdownBinding
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import java.util.Locale
import java.util.concurrent.TimeUnit

/*
 * The button actions and the countdown of GeneralDialogFragment. Every button first closes the
 * dialog, then runs the callback the Builder gave for it.
 */

/** Close button: only closes the dialog. */
class DialogDismissClickListener(private val dialog: GeneralDialogFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}

/** Small negative button. */
class DialogConfirmClickListener(private val dialog: GeneralDialogFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        dialog.onNegativeCallback()
    }
}

/** Big negative button (report flow). */
class DialogCancelClickListener(private val dialog: GeneralDialogFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        dialog.onNegativeCallback()
    }
}

/** Small positive button. */
class DialogSecondaryClickListener(private val dialog: GeneralDialogFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        dialog.onPositiveCallback()
    }
}

/** Big positive button. */
class DialogPrimaryClickListener(private val dialog: GeneralDialogFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        dialog.onPositiveCallback()
    }
}

/**
 * Counts down once a second, showing the time left as "m:ss" in the dialog title, and switches the
 * dialog to its reveal button when the time is up (only while the dialog is still added).
 */
class CountdownTimer(
    millis: Long,
    private val dialog: GeneralDialogFragment,
    private val binding: CountdownBinding
) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes)
        binding.title.text = String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
    }

    override fun onFinish() {
        if (dialog.isAdded) {
            dialog.showRevealButton()
        }
    }
}
