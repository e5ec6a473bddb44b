/*
 * Hilt base for DejavuFragment that builds the fragment's dependency component on first use and
 * injects the fragment once when it attaches. Both onAttach overloads create a context wrapper
 * from the attached context before injecting. getContext and onGetLayoutInflater then hand out
 * that wrapper or one like it instead of the bare context. The injected flag holds injection to a
 * single call even when both overloads run.
 */
package app.main.background;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;

import checks.StateChecks;

import app.di.ComponentProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.main.DejavuFragment;

import app.torvoza.FragmentContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltDejavuFragment extends BaseFragment implements ComponentProvider {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public final Object componentLock;
    /**
     * volatile plus componentLock give double-checked locking in generatedComponent, so concurrent
     * first callers create only one FragmentComponentManager.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean injected;
    public boolean requiresHiltContext;

    public HiltDejavuFragment() {
        super(R.layout.fragment_hyper_local);
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before attach, super.getContext() is null and null is returned. requiresHiltContext can
        // only be true once a wrapper exists, and in that case the stored wrapper is returned
        // instead.
        if (super.getContext() == null && !this.requiresHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        // The flag is set before the cast, so a second attach never injects again; the cast
        // requires this instance to be a DejavuFragment.
        if (!this.injected) {
            this.injected = true;
            ((DejavuFragmentInjector) generatedComponent()).inject((DejavuFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the default inflater onto a component wrapper context, so views inflated for this
        // fragment see that wrapper rather than the plain activity context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final void ensureContextWrapper() {
        // Builds the wrapper once per instance from super.getContext(), so both onAttach overloads
        // call it only after super.onAttach.
        if (this.contextWrapper == null) {
            Context context = super.getContext();
            this.contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(context, this);

            this.requiresHiltContext = FragmentContextFix.isFragmentContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper fragmentContextWrapper = this.contextWrapper;
        // Passes checkState the condition that any wrapper left from an earlier attach points to
        // this same activity.
        StateChecks.checkState(fragmentContextWrapper == null || FragmentComponentManager.findActivity(fragmentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        if (!this.injected) {
            this.injected = true;
            ((DejavuFragmentInjector) generatedComponent()).inject((DejavuFragment) this);
        }
    }
}
