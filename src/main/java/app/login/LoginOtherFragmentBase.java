/*
 * Base fragment for the missing-data screen that supplies a Hilt component, a context wrapper tied
 * to it, and member injection that runs only once. Both onAttach overloads build the wrapper and
 * then inject. getContext() returns the wrapper rather than the host context. Layouts are inflated
 * through a wrapped inflater, so views share the component. generatedComponent() builds its
 * manager lazily under componentLock.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.login.coroutines.MissingDataFragment;
import app.ui.base.LoggingFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class LoginOtherFragmentBase extends LoggingFragment implements GeneratedComponentManager<Object> {

    public LoginOtherFragmentBase(int contentLayoutId) {
        super(contentLayoutId);
    }

    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    // When set, getContext() returns the wrapper even while the fragment has no context
    public boolean contextInjected;

    public ContextWrapper contextWrapper;
    public boolean injected = false;

    /**
     * Builds the wrapper only on the first call. Later calls keep that wrapper, and the
     * contextInjected value read with it, even after the fragment is attached again.
     */
    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before the first attach contextInjected is still false, so a fragment with no host
        // returns null. Once the wrapper exists and the flag is set, a detached fragment keeps
        // returning the old wrapper.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this,
                super.getDefaultViewModelProviderFactory()
        );
    }

    @Override
    public void onAttach(Context context) {
        // androidx Fragment.onAttach(Context) forwards to onAttach(Activity) when the host is an
        // activity, so the check and injection may already have run by now. Both steps are
        // idempotent.
        super.onAttach(context);
        initContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(
                FragmentComponentManager.createContextWrapper(
                        super.onGetLayoutInflater(savedInstanceState),
                        this
                )
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Throws IllegalStateException if the fragment is attached to a different activity than
        // the one its existing wrapper was built on, as happens with a retained instance.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained."
        );
        initContextWrapper();
        inject();
    }

    public void inject() {
        if (!injected) {
            // The flag is set before injecting, so a second attach does nothing. The fragment must
            // be a MissingDataFragment and its component a LoginOtherFragmentInjector, or the
            // casts throw.
            injected = true;
            ((LoginOtherFragmentInjector) generatedComponent()).inject((MissingDataFragment) this);
        }
    }
}
