/*
 * Base fragment that supplies a Hilt fragment component and injects itself as an
 * AccountSettingsFragment on attach. Both onAttach overloads first build the wrapped context, then
 * call inject, which lazily creates the component through generatedComponent and casts it to
 * ProfileFragmentInjector. getContext and onGetLayoutInflater hand out contexts wrapped with this
 * fragment, so views can reach the same component.
 */
package settings.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.LayoutRes;
import androidx.lifecycle.ViewModelProvider;

import app.ui.base.LoggingFragment;
import components.ComponentManager;
import contextfix.ContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import util.DialogActionUtils;
import viewmodel.ViewModelFactories;

public abstract class InjectableFragment extends LoggingFragment implements ComponentManager {

	public volatile FragmentComponentManager componentManager;
	public final Object componentLock = new Object();
	public boolean injected = false;
	public ContextWrapper contextWrapper;
	public boolean contextChecked;



	public InjectableFragment(@LayoutRes int layoutResId) {
		super(layoutResId);
	}



	@Override
	public final Object generatedComponent() {
		// Double-checked locking on a volatile field ensures only one FragmentComponentManager is
		// created even with concurrent callers.
		if (componentManager == null) {
			synchronized (componentLock) {
				if (componentManager == null) {
					componentManager = new FragmentComponentManager(this);
				}
			}
		}
		return componentManager.generatedComponent();
	}



	//Fragment members

	@Override
	public Context getContext() {
		// Returns null before attach unless ContextFix flagged the context, in which case the
		// cached wrapper is returned even when the base context is gone.
		if (super.getContext() == null && !contextChecked) {
			return null;
		} else {
			initContext();
			return contextWrapper;
		}
	}



	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return ViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initContext();
		inject();
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rejects attaching to a different activity once a wrapper exists, because the wrapper and
		// component stay tied to the first one.
		DialogActionUtils.checkState(
				contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
				"onAttach called multiple times with different Context! "
						+ "Hilt Fragments should not be retained.");
		initContext();
		inject();
	}



	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater layoutInflator = super.onGetLayoutInflater(savedInstanceState);
		// The inflater's context wraps the base inflater and this fragment, so inflated views
		// resolve the fragment component.
		return layoutInflator.from(
				new ViewComponentManager.FragmentContextWrapper(layoutInflator, this));
	}



	/**
	 * Only the first call builds the wrapper and reads contextChecked; later calls keep both.
	 */
	public final void initContext() {
		if (contextWrapper == null) {
			contextWrapper =
					new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
			contextChecked = ContextFix.isDisabled(super.getContext());
		}
	}



	/**
	 * The injected flag limits injection to one pass across repeated attaches; the cast requires
	 * this instance to be an AccountSettingsFragment.
	 */
	public void inject() {
		if (!injected) {
			injected = true;
			ProfileFragmentInjector profileFragmentInjector = (ProfileFragmentInjector) generatedComponent();
			profileFragmentInjector.inject((AccountSettingsFragment) this);
		}
	}
}
