/*
 * Gives typed access to a LinearLayout root and the single EditText inside it; getRoot returns the
 * LinearLayout, and both references are fixed once the constructor runs.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LinearEditTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final EditText editText;

  public LinearEditTextBinding(@NonNull LinearLayout root, @NonNull EditText editText) {
    this.root = root;
    this.editText = editText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
