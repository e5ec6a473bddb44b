/*
 * Wraps a Button used as the layout root together with a second Button reference; getRoot returns
 * the root Button, and both are set once.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ButtonPairBinding implements ViewBinding {
  @NonNull
  public final Button root;

  @NonNull
  public final Button button;

  public ButtonPairBinding(@NonNull Button root, @NonNull Button button) {
    this.root = root;
    this.button = button;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
