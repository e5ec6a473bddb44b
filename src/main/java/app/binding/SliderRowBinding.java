/*
 * Groups a Material Slider and the TextView for its value under a LinearLayout root, with getRoot
 * returning that root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.slider.Slider;

/** ViewBinding with a LinearLayout root holding a Slider and its value text. */
public final class SliderRowBinding implements ViewBinding {
  public final LinearLayout root;

  public final Slider slider;

  public final TextView valueText;

  /**
   * Views are stored as passed; this binding does no lookup or null check.
   */
  public SliderRowBinding(LinearLayout root,
      Slider slider, TextView valueText) {
    this.root = root;
    this.slider = slider;
    this.valueText = valueText;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
