/*
 * Gives a fragment that inflates the edit profile account settings layout Hilt injection and a
 * wrapped context. On the first attach, either onAttach overload builds the context wrapper and
 * then casts the component to EditProfileAccountSettingsInjector to inject the fragment as an
 * AccountSettingsFragment2. getContext and onGetLayoutInflater hand out wrappers, so callers and
 * inflated views share a fragment-bound context. The component manager is created lazily under a
 * lock.
 */
package app.profile.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;
import app.di.ComponentProvider;
import app.torvoza.FragmentContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.R;
import dagger.hilt.internal.Preconditions;

public abstract class EditProfileAccountSettingsFragmentBase extends BaseFragment implements ComponentProvider {
  /**
   * Created once by ensureContextWrapper and then returned by getContext.
   */
  public ViewComponentManager.FragmentContextWrapper contextWrapper;

  public boolean hasHiltContext;

  /**
   * Volatile, so the unlocked read in generatedComponent never sees a partly built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Stops a second injection when both onAttach overloads run for one attach.
   */
  public boolean injected = false;

  public EditProfileAccountSettingsFragmentBase() {
    super(R.layout.fragment_edit_profile_account_settings);
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking: the fast path avoids the lock after the first call, and the check
    // inside the lock keeps two threads from creating separate managers.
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
  public final Context getContext() {
    // Returns null only with no base context and a false flag. When the flag is true, a wrapper is
    // created and returned even if the base context is null.
    if (super.getContext() == null && !hasHiltContext) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt wraps the superclass factory, so view models created here can be injected.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The wrapper must exist before injection, so getContext works from the first injected
    // dependency onward.
    ensureContextWrapper();
    // The cast to AccountSettingsFragment2 means only that subclass can extend this base without a
    // ClassCastException.
    if (!injected) {
      injected = true;
      ((EditProfileAccountSettingsInjector) generatedComponent()).injectFragment((AccountSettingsFragment2) this);
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned into a wrapper, so inflated views get a context tied to this
    // fragment.
    return inflater.cloneInContext((ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final void ensureContextWrapper() {
    // Created only on the first call: the wrapper and flag then stay fixed for the fragment's
    // life.
    if (contextWrapper == null) {
      contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext = FragmentContextFix.isFragmentContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // A wrapper left from an earlier attach must point at the same activity. A different activity
    // fails this check with the given message.
    Preconditions.checkState(contextWrapper == null
        || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    if (!injected) {
      injected = true;
      ((EditProfileAccountSettingsInjector) generatedComponent()).injectFragment((AccountSettingsFragment2) this);
    }
  }
}
