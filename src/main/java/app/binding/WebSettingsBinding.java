/*
 * Bundles a ConstraintLayout root with a toolbar, a web view, a text view, a button and five
 * material switches, all passed in and stored once. No bind or inflate method is defined, so the
 * caller must supply views that are already resolved.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class WebSettingsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Button button;

  @NonNull
  public final SwitchMaterial switchFifth;

  @NonNull
  public final SwitchMaterial switchFirst;

  @NonNull
  public final SwitchMaterial switchFourth;

  @NonNull
  public final SwitchMaterial switchSecond;

  @NonNull
  public final SwitchMaterial switchThird;

  @NonNull
  public final TextView textView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webView;

  /**
   * The parameter order mixes the switches with the button and differs from the field order:
   * switchThird follows button, and the top layout and its texts come before textView, so pass the
   * arguments by position with care.
   */
  public WebSettingsBinding(@NonNull ConstraintLayout root, @NonNull SwitchMaterial switchFirst,
      @NonNull SwitchMaterial switchSecond, @NonNull Button button,
      @NonNull SwitchMaterial switchThird, @NonNull SwitchMaterial switchFourth,
      @NonNull SwitchMaterial switchFifth, @NonNull ConstraintLayout topLayout,
      @NonNull TextView topTvFirst, @NonNull TextView topTvSecond, @NonNull TextView textView,
      @NonNull MaterialToolbar toolbar, @NonNull WebView webView) {
    this.root = root;
    this.button = button;
    this.switchFifth = switchFifth;
    this.switchFirst = switchFirst;
    this.switchFourth = switchFourth;
    this.switchSecond = switchSecond;
    this.switchThird = switchThird;
    this.textView = textView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
