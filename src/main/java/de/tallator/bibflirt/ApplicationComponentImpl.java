/*
 * Root of the dependency graph: it owns three application-wide providers, for the profile, the
 * config and the visitors repository, each a SwitchingProvider wrapped in DoubleCheck so its value
 * is computed on first use and then reused. Every child builder receives this object, so
 * activities, fragments, services and view models all read the same cached instances, and the
 * entry-point methods answer by delegating to these providers.
 */
package de.tallator.bibflirt;

import api.Subscription;

import app.core.AppContextHolder;
import app.core.ConfigManager;
import app.core.UserProfileStore;

import de.tallator.bibflirt.ui.visitors.data.repository.BriteDorRepositoryImpl;

import de.tallator.bibflirt.models.ModelConfig;
import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.receiver.PackageReplacedReceiver;

import de.tallator.bibflirt.ui.visitors.domain.repository.BriteDorRepository;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import okio.Okio;

public final class ApplicationComponentImpl extends ApplicationComponentBase {
    public final ApplicationComponentImpl singletonCImpl = this;

    /**
     * DoubleCheck caches only a successful result: if the first get() throws because
     * UserProfileStore.profile is null, a later call tries again, but once a profile is returned,
     * later changes to UserProfileStore.profile are not seen here.
     */
    public javax.inject.Provider<ModelProfile> userProfileProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<>(0));

    public javax.inject.Provider<ModelConfig> configProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<>(1));

    public javax.inject.Provider<BriteDorRepository> repositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<>(2));

    @Override
    public ModelConfig getModelConfig() {
        return this.configProvider.get();
    }

    /** MainViewModel's and BaseUrlProvider's config entry points. */
    @Override
    public ModelConfig getConfig() {
        return this.configProvider.get();
    }

    @Override
    public ModelProfile getProfile() {
        return this.userProfileProvider.get();
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponentBuilder(singletonCImpl);
    }

    @Override
    public void inject(PackageReplacedReceiver packageReplacedReceiver) {
        packageReplacedReceiver.profile = this.userProfileProvider.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        // An empty set means no override of the fragment getContext() flag is supplied; getFlags()
        // hands back the same set.
        return Collections.emptySet();
    }

    @Override
    public Set<Boolean> getFlags() {
        return getDisableFragmentGetContextFix();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedComponentBuilder(singletonCImpl);
    }

    @Override
    public void inject() {

    }

    // Id 0 provides the profile, 1 the config and 2 the repository.
    public static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
        public final int id;

        public SwitchingProvider(int id) {
            this.id = id;
        }

        @Override
        public T get() {
            try {
                switch (this.id) {
                    case 0:
                        // Reads the stored profile rather than creating one; a null value becomes
                        // a NullPointerException, which the outer catch rethrows unchanged.
                        ModelProfile profile = UserProfileStore.profile;
                        if (profile == null) {
                            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                        }
                        return (T) profile;
                    case 1:
                        // Loads the config once, from the stored copy or else from the bundled asset.
                        if (ConfigManager.config == null) {
                            String string = Subscription.getAppPrefs().getString("config_file", null);
                            if (string == null) {
                                InputStream stream = AppContextHolder.getContext().getAssets().open("config.json");
                                Intrinsics.checkNotNullExpressionValue(stream, "appCtx.assets.open(\"config.json\")");
                                okio.BufferedSource source = Okio.buffer(Okio.source(stream));
                                // Matches Kotlin's use block: on a read failure the source is
                                // closed with the error as cause and the error propagates, and on
                                // success it is closed with no cause.
                                try {
                                    string = source.readUtf8();
                                } catch (Throwable error) {
                                    try {
                                        throw error;
                                    } finally {
                                        CloseableKt.closeFinally(source, error);
                                    }
                                }
                                CloseableKt.closeFinally(source, null);
                            }
                            // Caching the parsed result in ConfigManager.config lets a later call
                            // skip both the preference read and the asset read.
                            ConfigManager.config = ConfigManager.parse(string);
                        }
                        ModelConfig config = ConfigManager.config;
                        Intrinsics.checkNotNull(config);
                        return (T) config;
                    case 2:
                        // SwitchingProvider itself builds a new BriteDorRepositoryImpl on every call.
                        return (T) new BriteDorRepositoryImpl();
                    // Any id other than 0, 1 or 2 fails with an AssertionError carrying that id.
                    default:
                        throw new AssertionError(this.id);
                }
            } catch (Throwable throwable) {
                // Checked exceptions, such as an IOException from opening the asset, reach the
                // caller as they are rather than wrapped, although get() declares none.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
            // The unchecked cast lets the compiler accept the throw; at run time the original
            // throwable is thrown, never a cast failure.
            throw (E) throwable;
        }
    }
}
