package app.callbacks;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * A dependency injection factory for {@link MessageScheduler}s.
 */
public final class BackendFactory implements e5.b_2 {

    /** The first argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<Context> contextProvider;

    /** The second argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<d5.e_2> configProvider;

    /** The third argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<j5.d_2> eventStoreProvider;

    /** The fourth argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<RetryScheduler> schedulerProvider;

    /** The fifth argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<Executor> executorProvider;

    /** The sixth argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<k5.a_2> uploaderProvider;

    /** The seventh argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<l5.a_2> wallClockProvider;

    /** The eighth argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<l5.a_2> monotonicClockProvider;

    /** The ninth argument used for {@link MessageScheduler} constructor calls. */
    public final javax.inject.Provider<j5.c_2> storeProvider;

    /**
     * Constructor.
     *
     * @param contextProvider The first argument used for {@link MessageScheduler} constructor calls.
     * @param configProvider The second argument used for {@link MessageScheduler} constructor calls.
     * @param eventStoreProvider The third argument used for {@link MessageScheduler} constructor calls.
     * @param schedulerProvider The fourth argument used for {@link MessageScheduler} constructor calls.
     * @param executorProvider The fifth argument used for {@link MessageScheduler} constructor calls.
     * @param clientProvider The sixth argument used for {@link MessageScheduler} constructor calls.
     * @param storeProvider The ninth argument used for {@link MessageScheduler} constructor calls.
     */
    public BackendFactory(javax.inject.Provider<Context> contextProvider,
                          javax.inject.Provider<d5.e_2> configProvider,
                          javax.inject.Provider<j5.d_2> eventStoreProvider,
                          h5.g_2 schedulerProvider,
                          javax.inject.Provider<Executor> executorProvider,
                          javax.inject.Provider<k5.a_2> clientProvider,
                          javax.inject.Provider<j5.c_2> storeProvider) {
        // The constructor arguments map to the fields in order, except that clientProvider fills
        // uploaderProvider.
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
        this.executorProvider = executorProvider;
        this.uploaderProvider = clientProvider;
        // Both clocks are fixed here rather than passed in. The wall clock is l5.b_2 and the
        // monotonic clock is l5.c_2.
        this.wallClockProvider = l5.b_2.a_2.a;
        this.monotonicClockProvider = l5.c_2.a_2.a;
        this.storeProvider = storeProvider;
    }

    /**
     * Builds a new MessageScheduler on every call and queries each provider once per call. The
     * argument order must match the MessageScheduler constructor, with the wall clock before the
     * monotonic clock.
     */
    @Override public Object get() {
        return new MessageScheduler(
                contextProvider.get(),
                configProvider.get(),
                eventStoreProvider.get(),
                schedulerProvider.get(),
                executorProvider.get(),
                uploaderProvider.get(),
                wallClockProvider.get(),
                monotonicClockProvider.get(),
                storeProvider.get());
    }

}
