/*
 * Second injection layer for ComposeReconnectFragment on top of ComposeBaseFragment. It keeps its
 * own context wrapper and injected flag, separate from any inherited ones. Its inject override
 * casts the inherited generatedComponent() to ComposeReconnectFragmentInjector, and both onAttach
 * overloads build the wrapper before injecting.
 */
package app.renmetra;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;

import app.di.ContextUtils;
import app.dialog.DialogActionUtils;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;

public abstract class HiltComposeReconnectFragment extends ComposeBaseFragment {
    public ContextWrapper contextWrapper2;
    public boolean disableGetContext2;
    public boolean injected2 = false;

    @Override
    public Context getContext() {
        // Null when detached, unless the wrapper was already built with disableGetContext2 set;
        // otherwise the lazily created wrapper is returned.
        if (super.getContext() == null && !disableGetContext2) {
            return null;
        }
        initContextWrapper2();
        return contextWrapper2;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        // inject is overridden, so any call to it from super.onAttach reaches this version, and
        // injected2 keeps injection to a single run.
        super.onAttach(context);
        initContextWrapper2();
        inject();
    }

    @CallSuper
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // hand out an inflater bound to the fragment's component context
        return LayoutInflater.from(
                new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
    }

    /**
     * Built once from the first attached context; disableGetContext2 is fixed at that moment.
     */
    private void initContextWrapper2() {
        if (contextWrapper2 == null) {
            contextWrapper2 = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            disableGetContext2 = ContextUtils.shouldDisableGetContext(super.getContext());
        }
    }

    @Override
    public void inject() {
        if (!injected2) {
            // Set first so repeated calls return early; the cast requires the concrete object to
            // be a ComposeReconnectFragment.
            injected2 = true;
            ((ComposeReconnectFragmentInjector) generatedComponent()).injectFragment((ComposeReconnectFragment) this);
        }
    }

    @Override
    @SuppressWarnings({"deprecation", "MissingSuperCall"})
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapperActivity = contextWrapper2;
        // Rejects a second attach to an activity other than the one behind the existing wrapper.
        DialogActionUtils.check(wrapperActivity == null
                        || FragmentComponentManager.findActivity(wrapperActivity) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContextWrapper2();
        inject();
    }
}
