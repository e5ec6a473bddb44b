/*
 * On the keyboard's Done action, clears focus from the fragment's first-name field. Returning
 * false lets the text view still run its default handling for every action.
 */
package app.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class LoginFragmentEditorListener implements TextView.OnEditorActionListener {
    public final MissingDataFragment fragment;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.getBinding().profileFinishFirstName.clearFocus();
        }
        return false;
    }

    public LoginFragmentEditorListener(MissingDataFragment fragment) {
        this.fragment = fragment;
    }
}
