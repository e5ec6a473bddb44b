/*
 * Injection layer on top of ComposeBaseFragment whose inject override casts the inherited
 * component to ReconnectFragmentInjector and passes itself as a ComposeFragment. It keeps its own
 * wrapper, disable flag and injected flag. It builds the wrapper on attach and then injects at
 * most once.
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

public abstract class HiltReconnectFragment extends ComposeBaseFragment {
    public ContextWrapper contextWrapper3;
    public boolean disableGetContext3;
    public boolean injected3 = false;

    @Override
    public Context getContext() {
        // Null when detached, unless disableGetContext3 was set when the wrapper was built.
        if (super.getContext() == null && !disableGetContext3) {
            return null;
        }
        initContextWrapper3();
        return contextWrapper3;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        // Any inject() call from super.onAttach goes to the override below, so injected3 keeps
        // injection to a single run.
        super.onAttach(context);
        initContextWrapper3();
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
     * Created once from the first attached context and never cleared in this code.
     */
    private void initContextWrapper3() {
        if (contextWrapper3 == null) {
            contextWrapper3 = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            disableGetContext3 = ContextUtils.shouldDisableGetContext(super.getContext());
        }
    }

    @Override
    public void inject() {

        if (!injected3) {

            // Set first so repeated calls return early; the cast to ComposeFragment requires the
            // concrete object to be one.
            injected3 = true;
            ((ReconnectFragmentInjector) generatedComponent()).injectFragment((ComposeFragment) this);
        }
    }

    @Override
    @SuppressWarnings({"deprecation", "MissingSuperCall"})
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapperActivity = contextWrapper3;
        // Fails the check when the fragment is attached again to an activity other than the one
        // behind the existing wrapper.
        DialogActionUtils.check(wrapperActivity == null
                        || FragmentComponentManager.findActivity(wrapperActivity) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContextWrapper3();
        inject();
    }
}
