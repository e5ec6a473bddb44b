/*
 * Base dialog fragment that connects itself to Hilt. It wraps the framework context in a
 * component-aware wrapper and serves that wrapper from getContext and the layout inflater. It also
 * supplies Hilt's view-model factory and creates one FragmentComponentManager on first use. The
 * first onAttach creates the wrapper and then injects the fragment through the component. That
 * injection casts the fragment to OffboardingDialogFragment unconditionally, so a subclass of any
 * other type fails there.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import app.torvoza.FragmentContextFix;
import app.toolbar.ToolbarDialogFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import app.di.ComponentProvider;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base dialog fragment: wraps the fragment context and injects the subclass once it is attached.
 */
public abstract class HiltComponentDialogFragment extends ToolbarDialogFragment implements ComponentProvider {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    /**
     * Copied from the context-fix flag. When it is true, getContext keeps returning the wrapper
     * even after the framework context becomes null.
     */
    public boolean contextAttached;
    /**
     * volatile so that the double-checked creation in generatedComponent hands other threads a
     * fully built manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    /**
     * Makes sure injection happens only once, even when both onAttach overloads run or the
     * fragment attaches again.
     */
    public boolean injected;

    public HiltComponentDialogFragment() {
        componentLock = new Object();
        injected = false;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Context getContext() {
        // Returns null only before attach, or after detach when the flag is false. Otherwise it
        // returns the cached wrapper, even if the framework context is gone.
        if (super.getContext() == null && !contextAttached) {
            return null;
        }
        contextWrapper();
        return contextWrapper;
    }

    /**
     * Builds the wrapper only once; later calls keep the first wrapper and the first flag value.
     */
    public final void contextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextAttached = FragmentContextFix.isFragmentContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ViewComponentManager.FragmentContextWrapper contextWrapper = this.contextWrapper;
        // Re-attaching is allowed only to the activity that the existing wrapper resolves to. A
        // different activity fails the state check with the message below.
        final boolean b = contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity;
        final String s = "onAttach called multiple times with different Context! Hilt Fragments should not be retained.";
        Preconditions.checkState(b, s);
        contextWrapper();
        if (!injected) {
            injected = true;
            ((ComponentInjector) generatedComponent()).inject((OffboardingDialogFragment) this);
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        contextWrapper();
        if (!injected) {
            injected = true;
            ((ComponentInjector) generatedComponent()).inject((OffboardingDialogFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(final Bundle savedInstanceState) {
        final LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater around a component wrapper so that views inflated for this fragment
        // see the fragment's component.
        return onGetLayoutInflater.cloneInContext((ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the unlocked read skips the lock once the manager exists, and
        // the second check inside the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }
}
