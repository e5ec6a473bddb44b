/*
 * Base fragment that gives NotesFragment a lazily created Hilt component and performs injection a
 * single time. Each onAttach overload first builds the context wrapper through initContext and
 * then calls injectOnce, so the wrapper is ready before injection and re-attaching does not inject
 * twice. getContext hands out that wrapper, and the layout inflater is rebuilt on a wrapper so
 * inflated views belong to this fragment.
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

import de.tallator.bibflirt.ui.main.NotesFragment;

import viewmodels.ViewModelFactories;

public abstract class HiltNotesFragment extends LoggingFragment implements ComponentHolder {
    /**
     * component() creates this on first use with double-checked locking on componentLock; being
     * volatile, other threads only see it once it is fully constructed.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper componentContext = null;
    public final Object componentLock = new Object();
    /**
     * Recorded once by initContext; while true, getContext returns the wrapper even when the raw
     * context is already null.
     */
    public boolean contextAvailable = false;
    public boolean injected = false;

    public HiltNotesFragment(int contentLayoutId) {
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
        // The wrapper is built only on the first call, so it keeps the first attach's context;
        // onAttach(Activity) compares it with the new activity.
        if (this.componentContext == null) {
            this.componentContext = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.contextAvailable = ContextFlags.isAvailable(super.getContext());
        }
    }

    public void injectOnce() {
        if (this.injected) {
            return;
        }
        // Setting the flag first makes a nested call made during injection return immediately.
        this.injected = true;
        ((NotesFragmentInjector) component()).inject((NotesFragment) this);
    }

    @Override
    public void onAttach(Activity activity) {
        boolean sameActivity = true;
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // If an earlier wrapper belongs to a different activity than this attach, the state check
        // fails.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Checks.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectOnce();
    }
}
