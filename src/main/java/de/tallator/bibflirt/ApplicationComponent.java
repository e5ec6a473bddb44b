/*
 * Abstract type combining framework interfaces with four activity injectors;
 * ApplicationComponentImpl implements them by setting each activity's config and profile.
 */
package de.tallator.bibflirt;

import base.BaseActivityInjector;

import login.LoginActivityInjector;
import login.LoginOtherActivityInjector;

import main.MainActivityInjector;

public abstract class ApplicationComponent implements f9.a_2.a_3,
    dagger.hilt.android.internal.managers.f_2.a_2,
    h9.a_2,
    BaseActivityInjector,
    LoginActivityInjector,
    LoginOtherActivityInjector,
    MainActivityInjector {
}
