/*
 * Base fragment that wires a fragment into a Hilt component. It builds the
 * FragmentComponentManager lazily and wraps the context and layout inflater in a
 * FragmentContextWrapper that points back to this fragment. On either onAttach overload it injects
 * dependencies through ChatFragmentInjector. Injection casts this to ChatFragment, so a subclass
 * of any other type fails with a ClassCastException.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.ui.chat.ChatFragment;

import app.ui.base.LoggingFragment;

import d.DialogActionUtils;

import d9.FragmentGetContextFix;

import f9.DefaultViewModelFactories;

import h9.GeneratedComponentManager;

public abstract class HiltBaseFragment
        extends LoggingFragment
        implements GeneratedComponentManager {

    /**
     * Built once from the first base context and then reused, so getContext returns this wrapper
     * rather than the raw context.
     */
    public ContextWrapper contextWrapper;

    /**
     * Filled in from FragmentGetContextFix after the wrapper is made. When it is true, getContext
     * keeps returning the wrapper even after the base context is gone.
     */
    public boolean contextAvailable;

    /**
     * volatile together with componentLock gives double-checked locking, so racing threads still
     * end up with a single manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltBaseFragment(int layoutId) {
        super(layoutId);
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
        // Before the first attach both checks hold, so the method returns null instead of a
        // wrapper around a null context.
        if (super.getContext() == null && !contextAvailable) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }
    public final void initContextWrapper() {
        if (contextWrapper == null) {
            Context context = super.getContext();
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(context, this);
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands this fragment and the default factory to DefaultViewModelFactories, which returns
        // the factory used for this fragment's view models.
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated for this fragment get a context that wraps the inflater and this
        // fragment.
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = contextWrapper;
        // Fails fast if the fragment is re-attached to a different activity while an old wrapper
        // still exists, which is what happens to a retained fragment.
        DialogActionUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContextWrapper();
        injectOnce();
    }
    public void injectOnce() {
        // Dependencies are injected only on the first attach.
        if (!injected) {
            // The flag is set before inject runs, so a nested attach during injection cannot
            // inject a second time.
            injected = true;
            ((ChatFragmentInjector) generatedComponent()).inject((ChatFragment) this);
        }
    }

}
