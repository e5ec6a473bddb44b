/*
 * Combines the activity-level component contract with the per-activity injector interfaces, so one
 * ActivityComponentImpl object serves as view-model entry point, fragment-builder entry point and
 * injector for all four activity types.
 */
package de.tallator.bibflirt;

import base.BaseActivityInjector;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import login.LoginActivityInjector;
import login.LoginOtherActivityInjector;

import app.main.background.MainActivityInjector;

public abstract class ActivityComponentBase implements dagger.hilt.android.components.ActivityComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, BaseActivityInjector, LoginActivityInjector, LoginOtherActivityInjector, MainActivityInjector {
}
