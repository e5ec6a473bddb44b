/*
 * Base fragment that gives DejavuFragment a lazily built Hilt component and injects it once on
 * attach. Both onAttach overloads call initContext and then injectOnce, so the context wrapper
 * exists before injection and later attaches do not inject again. That wrapper is what getContext
 * returns, and the layout inflater is rebuilt on it so inflated views are tied to this fragment.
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

import de.tallator.bibflirt.ui.main.DejavuFragment;

import viewmodels.ViewModelFactories;

public abstract class HiltDejavuFragment extends LoggingFragment implements ComponentHolder {
    /**
     * Built lazily by component() with double-checked locking on componentLock; it is volatile so
     * another thread sees a fully published manager.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper componentContext = null;
    public final Object componentLock = new Object();
    /**
     * Set once by initContext from the raw context; when true, getContext keeps returning the
     * wrapper even after the raw context becomes null.
     */
    public boolean contextAvailable = false;
    public boolean injected = false;

    public HiltDejavuFragment(int contentLayoutId) {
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
        // Only the first call builds the wrapper, so later attaches keep the first context;
        // onAttach(Activity) checks that it still matches.
        if (this.componentContext == null) {
            this.componentContext = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.contextAvailable = ContextFlags.isAvailable(super.getContext());
        }
    }

    public void injectOnce() {
        if (this.injected) {
            return;
        }
        // The flag is set before inject, so a re-entrant call during injection returns early.
        this.injected = true;
        ((DejavuFragmentInjector) component()).inject((DejavuFragment) this);
    }

    @Override
    public void onAttach(Activity activity) {
        boolean sameActivity = true;
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A wrapper from an earlier attach whose activity differs from the new one fails the state
        // check.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Checks.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectOnce();
    }
}
