/*
 * Declares every contract the application component fulfils: Hilt's entry points for the fragment
 * context flag and for retained and service builders, plus the app's own provider and injector
 * interfaces for config and profile. Implementing them on one class lets code elsewhere cast the
 * single application component to whichever of these interfaces it needs.
 */
package de.tallator.bibflirt;

import api.Subscription;

import core.Session;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

import de.tallator.bibflirt.tracking.LocationTracker;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.utils.DiscoveryPrefsStore;

import receiver.PackageReplacedReceiverInjector;

import visitors.VisitorsFragment;

public abstract class ApplicationComponentBase implements dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, ApplicationInjector, Subscription.ProfileProvider, PackageReplacedReceiverInjector, LocationTracker.ModelConfigProvider, MainViewModel.ConfigProvider, MainViewModel.ProfileProvider, VisitorsFragment.ModelConfigProvider, DiscoveryPrefsStore.ProfileProvider, Session.Callback, app.torvoza.FragmentContextFix.FlagProvider, app.core.BaseUrlProvider.ConfigProvider, pusher.AppConfig.ProfileSource {
}
