/*
 * Base fragment that creates its Hilt component on first use, wraps its context so that views and
 * lookups go through that component, and injects itself once on attach. generatedComponent builds
 * the FragmentComponentManager under a lock. getContext and onGetLayoutInflater hand out
 * FragmentContextWrapper instances. Both onAttach overloads create the wrapper before calling
 * inject, which casts the component to ComposeFragmentInjector.
 */
package app.renmetra;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.lifecycle.ViewModelProvider;

import app.di.ContextUtils;
import app.di.ComponentProvider;
import app.di.ViewModelFactories;
import app.dialog.DialogActionUtils;
import app.ui.base.LoggingFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;

public abstract class HiltComposeBaseFragment extends LoggingFragment implements ComponentProvider {
  public ContextWrapper contextWrapper;
  public boolean disableGetContext;

  /**
   * volatile together with componentLock gives double-checked creation, so concurrent first calls
   * still build a single manager.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public boolean injected = false;

  public HiltComposeBaseFragment(@LayoutRes int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override public final Object generatedComponent() {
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
    // Returns null when detached. disableGetContext can only be true after the wrapper exists, so
    // in that case the existing wrapper is returned instead.
    if (super.getContext() == null && !disableGetContext) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.wrap(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    // The wrapper is created before inject, so getContext already returns it during injection.
    initContextWrapper();
    inject();
  }

  @CallSuper
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // hand out an inflater bound to the fragment's component context
    return LayoutInflater.from(
        new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
  }

  /**
   * Built once from the first attached context and never cleared; later attaches keep the same
   * wrapper and flag.
   */
  public final void initContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
      disableGetContext = ContextUtils.shouldDisableGetContext(super.getContext());
    }
  }

  /**
   * The flag is set before injecting, so a repeated or re-entrant call does nothing; the cast
   * requires this object to be a ComposeBaseFragment.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((ComposeFragmentInjector) generatedComponent()).injectFragment((ComposeBaseFragment)this);
    }
  }

  @Override
  @SuppressWarnings({"deprecation", "MissingSuperCall"})
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapperActivity = contextWrapper;
    // Fails through DialogActionUtils.check when a wrapper already exists for a different
    // activity, because the component was built for the first one.
    DialogActionUtils.check(wrapperActivity == null
        || FragmentComponentManager.findActivity(wrapperActivity) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContextWrapper();
    inject();
  }
}
