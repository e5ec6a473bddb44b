/*
 * Focus listener that empties its AccountSettingsFragment's placeholder input when focus arrives
 * and the field holds exactly the eight-space filler text.
 */
package settings.account;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

  public final class FocusClearListener implements View.OnFocusChangeListener{

      public final  AccountSettingsFragment owner;

      public FocusClearListener(AccountSettingsFragment owner) {
            this.owner = owner;
      }

      @Override
      public final  void onFocusChange(View it, boolean hasFocus) {
            AccountSettingsFragment this$0 = this.owner;
            // Losing focus does nothing, so the filler is not put back if the field is left empty;
            // other text is never touched.
            if (hasFocus) {
                // clear the blank placeholder once the field gets focus
                if (Intrinsics.areEqual(String.valueOf(this$0.getBinding$app_prodRelease().placeholderInput.getText()), "        ")) {
                      this$0.getBinding$app_prodRelease().placeholderInput.setText("");
                }
            }

      }
  }
