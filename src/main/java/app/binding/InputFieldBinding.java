/*
 * Pairs a LinearLayout root with an EditText as a ViewBinding; the constructor stores both as
 * given, and getRoot returns the layout, not the input field.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

public final class InputFieldBinding implements ViewBinding {

    @NotNull
    public final EditText inputField;

    @NotNull
    public final LinearLayout root;

    public InputFieldBinding(@NotNull LinearLayout root, @NotNull EditText inputField) {
        this.root = root;
        this.inputField = inputField;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

}
