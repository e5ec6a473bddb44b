/*
 * Base fragment that gives MenuFragment a lazily built Hilt component and injects it exactly once.
 * Both onAttach overloads call initContext before injectOnce, so the context wrapper exists before
 * injection and a second attach is a no-op for injection. getContext returns that wrapper, and
 * onGetLayoutInflater rebuilds the inflater on a fragment wrapper so inflated views are bound to
 * this fragment.
 */
package app.zenrenix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.ui.base.LoggingFragment;

import checks.Checks;

import components.ComponentHolder;

import contexts.ContextFlags;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import viewmodels.ViewModelFactories;

public abstract class HiltSecondaryFragment extends LoggingFragment implements ComponentHolder {
    /**
     * Lazily created in component() with double-checked locking on componentLock; volatile, so
     * other threads see the finished manager.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper componentContext = null;
    public final Object componentLock = new Object();
    /**
     * Set once by initContext; when true, getContext still returns the wrapper after the raw
     * context has gone null.
     */
    public boolean contextAvailable = false;
    public boolean injected = false;

    public HiltSecondaryFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public final Object component() {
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
    public Context getContext() {
        if (super.getContext() == null && !this.contextAvailable) {
            return null;
        }
        initContext();
        return this.componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.forFragment(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(onGetLayoutInflater, this));
    }

    public final void initContext() {
        // Only the first call creates the wrapper, so it holds the first context;
        // onAttach(Activity) verifies the activity has not changed.
        if (this.componentContext == null) {
            this.componentContext = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.contextAvailable = ContextFlags.isAvailable(super.getContext());
        }
    }

    public void injectOnce() {
        if (this.injected) {
            return;
        }
        // The flag goes up before inject, so re-entering during injection returns early.
        this.injected = true;
        ((FragmentInjector) component()).inject((MenuFragment) this);
    }

    @Override
    public void onAttach(Activity activity) {
        boolean sameActivity = true;
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A wrapper left from an earlier attach to another activity makes the state check fail.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Checks.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectOnce();
    }
}
