/*
 * Lets the keyboard's Done action submit the profile form by clicking the fragment's finish
 * button.
 */
package app.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class ProfileEditorActionListener implements TextView.OnEditorActionListener {
    public final ProfileFinishFragment fragment;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Done is consumed, by returning true. Every other action returns false and keeps the
        // text view's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.getBinding().profileFinishButton.performClick();
            handled = true;
        }
        return handled;
    }

    public ProfileEditorActionListener(ProfileFinishFragment fragment) {
        this.fragment = fragment;
    }
}
