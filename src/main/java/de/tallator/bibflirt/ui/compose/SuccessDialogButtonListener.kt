/*
 * Finishes the hosting activity 300 ms after the success dialog is dismissed, first setting
 * RESULT_OK when autoDismiss is true.
 */
package de.tallator.bibflirt.ui.compose

import android.app.Activity
import android.os.Handler
import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral

internal class SuccessDialogButtonListener(
  private val fragment: ComposeSocializeFragment,
  private val autoDismiss: Boolean,
) : DialogFragmentGeneral.ButtonListener() {

  override fun onDismiss2() {
    // leave the compose screen shortly after the dialog is gone
    Handler().postDelayed({
      // A detached fragment has a null activity by then, so nothing is finished.
      fragment.activity?.run {
        if (autoDismiss) {
          setResult(Activity.RESULT_OK)
        }
        finish()
      }
    }, 300L)
  }
}
