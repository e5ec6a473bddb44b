/*
 * Activity-level component: its inject methods copy the application's cached config and profile
 * into each activity type, fragmentComponentBuilder() hands out builders carrying this component,
 * and getHiltInternalFactoryFactory() pairs the set of graph-built view-model names with a builder
 * for view-model components. Fragments reach view models through this same method, since
 * FragmentComponentImpl forwards to it.
 */
package de.tallator.bibflirt;

import app.base.BaseActivity;

import de.tallator.bibflirt.ui.login.LoginActivity;
import de.tallator.bibflirt.ui.login.LoginOtherActivity;
import de.tallator.bibflirt.ui.main.MainActivity;

import java.util.Collections;
import java.util.Set;

public final class ActivityComponentImpl extends ActivityComponentBase {
    public final ApplicationComponentImpl singletonCImpl;

    public final ActivityRetainedComponentImpl activityRetainedCImpl;

    /**
     * Self reference passed by fragmentComponentBuilder() so each fragment component can forward
     * view-model lookups back here.
     */
    public final ActivityComponentImpl activityCImpl = this;

    public ActivityComponentImpl(ApplicationComponentImpl singletonCImpl,
            ActivityRetainedComponentImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Only BriteDorViewModel is keyed here. The name must equal the key in
        // ViewModelComponentImpl.getHiltViewModelMap(), or its provider is never used.
        Set set = Collections.singleton("de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel");
        // The retained component goes to the builder, though ViewModelComponentImpl keeps only the
        // application one; a new builder is made on every call.
        ViewModelComponentBuilder viewModelComponentBuilder = new ViewModelComponentBuilder(singletonCImpl, activityRetainedCImpl);
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(set, viewModelComponentBuilder);
    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
        // Both providers are DoubleCheck-wrapped on the application component, so every activity
        // type gets the same ModelConfig and ModelProfile; the profile get() throws while
        // UserProfileStore.profile is null.
        baseActivity.config = singletonCImpl.configProvider.get();
        baseActivity.profile = singletonCImpl.userProfileProvider.get();
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
        loginActivity.config = singletonCImpl.configProvider.get();
        loginActivity.profile = singletonCImpl.userProfileProvider.get();
    }

    @Override
    public void injectLoginOtherActivity(LoginOtherActivity loginOtherActivity) {
        loginOtherActivity.config = singletonCImpl.configProvider.get();
        loginOtherActivity.profile = singletonCImpl.userProfileProvider.get();
    }

    @Override
    public void inject(MainActivity mainActivity) {
        mainActivity.config = singletonCImpl.configProvider.get();
        mainActivity.profile = singletonCImpl.userProfileProvider.get();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
}
