/*
 * Abstract root type that AppComponentImpl extends, joining framework interfaces with entry points
 * and injectors used elsewhere in the app. AppComponentImpl answers the config and profile ones
 * from its two shared providers.
 */
package de.tallator.bibflirt;

import de.tallator.bibflirt.tracking.LocationTracker;
import de.tallator.bibflirt.ui.main.MainViewModel;

import managers.PreferencesManager;

import receivers.PackageReplacedReceiverInjector;

import app.util.ApiUrls;
import app.util.ProfileProvider;

import views.ViewHelper;

public abstract class ViewModelComponent implements d9.a_2.a_3,
    dagger.hilt.android.internal.managers.c_2.a_2,
    dagger.hilt.android.internal.managers.g_2.a_2,
    h9.a_2,
    ApplicationInjector,
    PreferencesManager.EntryPoint,
    PackageReplacedReceiverInjector,
    LocationTracker.ConfigProvider,
    MainViewModel.ConfigProvider,
    ViewHelper.EntryPoint,
    ProfileProvider,
    ApiUrls.ConfigProvider {
}
