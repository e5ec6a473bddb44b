/*
 * Base for the direct-message fragment that wires it into Hilt, using the fragment_direct_message
 * layout. It lazily builds one FragmentComponentManager, wraps the host context in a
 * FragmentContextWrapper used by both getContext and the layout inflater, and injects the fragment
 * the first time it attaches. View models come from a Hilt-aware factory wrapping the default one.
 */
package app.directmessage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;

import app.base.BaseFragment;
import app.di.ComponentProvider;

public abstract class DirectMessageFragmentBase extends BaseFragment implements ComponentProvider {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public final Object componentLock = new Object();
    /**
     * Set before injecting so that the two onAttach overrides, which may both run for one attach,
     * inject only once.
     */
    public boolean injected;

    public DirectMessageFragmentBase() {
        super(R.layout.fragment_direct_message);
        this.injected = false;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: because componentManager is volatile, the unlocked first read
        // sees a fully built manager.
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
        // Before attach this returns null, unless contextCreated was set earlier, in which case
        // the wrapper is still returned.
        if (super.getContext() == null && !this.contextCreated) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper wrapper = this.contextWrapper;
        boolean sameActivity = true;
        // A wrapper built for a different activity means the fragment was re-attached elsewhere,
        // and checkState then throws.
        if (!(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity)) {
            sameActivity = false;
        }
        dagger.hilt.internal.Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        // The cast to DirectMessageFragment assumes that class is the only one extending this
        // base; any other subclass fails with ClassCastException.
        if (!this.injected) {
            this.injected = true;
            ((DirectMessageFragmentInjector) generatedComponent()).injectDirectMessageFragment((DirectMessageFragment) this);
        }
    }

    public volatile FragmentComponentManager componentManager = null;
    public boolean contextCreated = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        if (!this.injected) {
            this.injected = true;
            ((DirectMessageFragmentInjector) generatedComponent()).injectDirectMessageFragment((DirectMessageFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this inflater see the wrapped context rather than the plain one.
        return inflater.cloneInContext((ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // contextCreated takes the value of the Hilt get-context flag for this context, which
            // decides whether getContext keeps returning the wrapper when super.getContext is
            // null.
            this.contextCreated = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
