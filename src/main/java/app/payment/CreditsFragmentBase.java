/*
 * Base fragment for the in-app credits screen that connects it to Hilt injection, passing 0 to
 * BaseFragment where the boost base passes a layout resource. On attach, the host context is
 * wrapped and the re-attach check runs before the IabCreditsFragment subclass is injected a single
 * time. Injection goes through a component obtained from a lazily built FragmentComponentManager.
 * getContext, the layout inflater and the default ViewModel factory all go through Hilt's
 * wrappers. The wrapper, contextFlag and injected fields are shared between the two onAttach
 * overloads.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.base.BaseFragment;

import de.tallator.bibflirt.ui.payments.IabCreditsFragment;

import dagger.hilt.internal.GeneratedComponentManager;


public abstract class CreditsFragmentBase extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Held only while creating the manager. The volatile field lets unlocked readers safely see
     * the finished object.
     */
    public final Object lock = new Object();
    public volatile FragmentComponentManager generatedComponent;

    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    /**
     * Captured when the wrapper is first created. When true, getContext returns the wrapper even
     * without a host context.
     */
    public boolean contextFlag;
    /**
     * Keeps injectCreditsFragment to one call when both onAttach overloads fire for the same
     * attach.
     */
    public boolean injected;

    public CreditsFragmentBase() {
        super(0);
        injected = false;
    }

    @Override
    public final Object generatedComponent() {
        // This is a double-checked lazy start. Only one manager is ever created, even if generatedComponent() is
        // called from several threads.
        if (generatedComponent == null) {
            synchronized (lock) {
                if (generatedComponent == null) {
                    generatedComponent = new FragmentComponentManager(this);
                }
            }
        }

        // Returns the manager's component, which callers cast to CreditsFragmentComponent.
        return generatedComponent.generatedComponent();
    }

    // Creates the context wrapper on first use.
    public final void ensureContext() {
        if (contextWrapper == null) {
            // The wrapper is fixed to the host context seen on the first call and is never
            // rebuilt.
            contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextFlag = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Returns null before attach or after detach unless the flag asks for the wrapper to be
        // returned anyway.
        if (super.getContext() == null && !contextFlag) {
            return null;
        }

        ensureContext();

        return contextWrapper;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field is snapshotted before ensureContext can fill it. A first attach or the same
        // activity passes, and a different activity fails the check.
        ViewComponentManager.FragmentContextWrapper contextWrapper = this.contextWrapper;

        dagger.hilt.internal.Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments "
                        + "should not be retained.");
        ensureContext();
        if (!injected) {
            // The flag is set first, so re-entry through the other overload does not inject again.
            injected = true;
            ((CreditsFragmentComponent) generatedComponent()).injectCreditsFragment((IabCreditsFragment) this);
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        if (!injected) {
            injected = true;
            ((CreditsFragmentComponent) generatedComponent()).injectCreditsFragment((IabCreditsFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries a context that can reach this fragment's component.
        return inflater.cloneInContext((ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory is layered over the superclass default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
