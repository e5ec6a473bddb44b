/*
 * Logs an analytics event whenever the watched view gains focus. The kind fixed at construction
 * picks the event name and decides which fragment's activity is passed to the dispatcher. Losing
 * focus logs nothing.
 */
package app.login;

import android.view.View;

import app.analytics.AnalyticsDispatcher;
import app.login.coroutines.MissingDataFragment;
import app.ui.base.LoggingFragment;
import de.tallator.bibflirt.ui.profile.my.ProfileFragment;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {

    // 0: missing data screen, anything else: profile screen
    public final int kind;
    public final Object target;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int kind = this.kind;
        if (kind == 0) {
            // When kind is 0 the target must be a MissingDataFragment, and otherwise a
            // ProfileFragment, or this cast throws ClassCastException on the first focus change.
            MissingDataFragment missingDataFragment = (MissingDataFragment) this.target;
            if (hasFocus) {
                AnalyticsDispatcher.INSTANCE.logEvent(missingDataFragment.getActivity(), "completion_firstname", null);
            }
        } else {
            ProfileFragment profileFragment = (ProfileFragment) this.target;
            if (hasFocus) {
                AnalyticsDispatcher.INSTANCE.logEvent(profileFragment.getActivity(), "profile_about", null);
            }
        }
    }

    public FocusChangeDispatcher(LoggingFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }
}
