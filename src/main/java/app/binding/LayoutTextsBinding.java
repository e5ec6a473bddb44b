/*
 * Holds references to a LinearLayout root, two nested LinearLayouts and three text views. No
 * lookup or inflate step is defined here, so the caller of the constructor must supply views
 * already found in the tree; the fields never change afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutTextsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  /**
   * The argument order is not the field order: firstText comes after view and textView, so pass
   * the arguments by position with care.
   */
  public LayoutTextsBinding(@NonNull LinearLayout root, @NonNull LinearLayout firstLayout,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout secondLayout, @NonNull View view,
      @NonNull TextView textView, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView thirdText, @NonNull RelativeLayout relativeLayout) {
    this.root = root;
    this.firstLayout = firstLayout;
    this.firstText = firstText;
    this.secondLayout = secondLayout;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
