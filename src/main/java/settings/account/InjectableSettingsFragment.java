/*
 * Base fragment for SettingsFragment that lazily creates a Hilt fragment component and injects
 * into it during attach. Each onAttach wraps the context first and then calls inject, which
 * obtains the component via generatedComponent and casts it to SettingsFragmentInjector. The
 * overridden getContext and onGetLayoutInflater expose a fragment-scoped wrapper so the view layer
 * shares that component.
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
import de.tallator.bibflirt.ui.settings.SettingsFragment;
import util.DialogActionUtils;
import viewmodel.ViewModelFactories;

public abstract class InjectableSettingsFragment extends LoggingFragment implements ComponentManager {
	public volatile FragmentComponentManager componentManager;
	public final Object componentLock = new Object();
	public boolean injected = false;
    public ContextWrapper contextWrapper;
    public boolean contextChecked;
	
	
	
	public InjectableSettingsFragment(@LayoutRes int layoutResId) {
		super(layoutResId);
	}
	
	
	

	@Override
	public final Object generatedComponent() {
		// The volatile componentManager is checked again inside the lock so two threads cannot
		// each create a manager.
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
	  // With no base context and contextChecked false this yields null; once ContextFix set
	  // contextChecked, the stored wrapper is returned even after detach.
	  if (super.getContext() == null && !contextChecked) {
		return null;
	  } else {
		initContext();
		return contextWrapper;
	  }
	}



	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
	  return ViewModelFactories
		  .getFragmentFactory(this,
			  super.getDefaultViewModelProviderFactory());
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
		// Once a wrapper exists, attaching to another activity fails this check, since the cached
		// wrapper points at the first activity.
		DialogActionUtils.checkState(
		 contextWrapper == null
			|| FragmentComponentManager.findActivity(contextWrapper) == activity,
		 "onAttach called multiple times with different Context! "
			 + "Hilt Fragments should not be retained.");
		initContext();
		inject();
	}
	
	
	
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater layoutInflator = super.onGetLayoutInflater(savedInstanceState);
		// Builds the inflater from a wrapper of the base inflater and this fragment, letting
		// inflated views reach the fragment component.
		return layoutInflator.from(
			 new ViewComponentManager.FragmentContextWrapper(layoutInflator, this));
	}


/**
 * Creates the wrapper and evaluates ContextFix only on the first call; afterwards both values are
 * left unchanged.
 */
public final void initContext() {
	if (contextWrapper == null) {
	  contextWrapper =
		  new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
	  contextChecked = ContextFix.isDisabled(super.getContext());
	}
 }

	/**
	 * Setting injected before the call prevents a second injection on later attaches; the cast
	 * throws ClassCastException unless this is a SettingsFragment.
	 */
	public void inject() {
	if (!injected) {
	  injected = true;
	  SettingsFragmentInjector settingsFragmentInjector = (SettingsFragmentInjector ) generatedComponent();
	  settingsFragmentInjector.inject((SettingsFragment) this);
	}
 }
}
