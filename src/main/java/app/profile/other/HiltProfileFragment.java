/*
 * Hilt base for OtherProfileFragment, a bottom sheet inflated from fragment_other_profile. On
 * attach it builds one context wrapper and injects the fragment once through a lazily built
 * component. getContext and onGetLayoutInflater then hand out wrapped contexts, so views and
 * lookups reach that component. The componentInjected flag and the null checks make repeated
 * attach callbacks harmless.
 */
package app.profile.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import dagger.hilt.internal.Preconditions;

public abstract class HiltProfileFragment extends BottomSheetDialogFragment implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public boolean contextInjected;
    /**
     * Volatile and checked twice in generatedComponent, so racing threads still create only one
     * FragmentComponentManager.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean componentInjected;
    public final Object componentLock;

    public HiltProfileFragment() {
        super(R.layout.fragment_other_profile);
        this.componentLock = new Object();
        this.componentInjected = false;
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
        // Returns null only while the base context is missing and contextInjected is false;
        // otherwise the wrapper is built if needed and returned, so with the flag set callers keep
        // getting the wrapper after the base context is gone.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        } else {
            this.initContextWrapper();
            return this.contextWrapper;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so ViewModels requested through this fragment go through
        // Hilt's fragment factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.initContextWrapper();
        // The AndroidX onAttach(Context) calls onAttach(Activity) when the host has an activity,
        // so both overloads can run for one attach; this flag keeps injection to one.
        if (!this.componentInjected) {
            this.componentInjected = true;
            ((otherprofile.OtherProfileFragmentInjector) this.generatedComponent()).injectOtherProfileFragment((OtherProfileFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(final Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this fragment get a context wrapper tied to the fragment's component
        // instead of the plain host context.
        return inflater.cloneInContext((ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(inflater, this));
    }


    public final void initContextWrapper() {
        if (this.contextWrapper == null) {
            Context supplierContext = super.getContext();
            this.contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(supplierContext, this);
            this.contextInjected = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Context currentWrapper = this.contextWrapper;
        // Fails when a wrapper already exists for a different activity, which happens when the
        // same instance is attached to a second activity.
        Preconditions.checkState(currentWrapper == null || FragmentComponentManager.findActivity(currentWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initContextWrapper();
        if (!this.componentInjected) {
            this.componentInjected = true;
            ((otherprofile.OtherProfileFragmentInjector) this.generatedComponent()).injectOtherProfileFragment((OtherProfileFragment) this);
        }
    }
}
