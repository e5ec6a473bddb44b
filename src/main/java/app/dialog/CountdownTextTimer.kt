/*
 * Counts down in one-second steps, showing the remaining time as hours, minutes and seconds only
 * while the dialog fragment is active; on finish it shows the zero text and puts the dialog into
 * its reveal state.
 */
package app.dialog

import android.annotation.SuppressLint
import android.os.CountDownTimer
import app.binding.TimerBinding
import app.util.isFragmentActive
import de.tallator.bibflirt.R
import java.util.Locale

class CountdownTextTimer(millis: Long, val dialog: GeneralDialogFragment, val binding: TimerBinding) : CountDownTimer(millis, 1000) {
    override fun onFinish() {
        binding.timerText.setText(R.string.misc_timer_zero)
        dialog.showRevealState()
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        val secondsUntilFinished = millisUntilFinished / 1000
        if (dialog.isFragmentActive) {
            // For example, 3725 seconds shows 01:02:05.
            binding.timerText.text = String.format(Locale.getDefault(), "%02d:%02d:%02d", secondsUntilFinished / 3600, secondsUntilFinished % 3600 / 60, secondsUntilFinished % 60)
        }
    }
}
