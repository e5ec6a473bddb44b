/*
 * Builds a SchedulerDependencies from four injected providers.
 */
package app.scheduling;

import app.di.Provider;
import app.dispatch.EventStore;
import app.sync.Synchronizer;

import java.util.concurrent.Executor;

public final class SchedulerDependenciesFactory implements Provider {
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Scheduler> schedulerProvider;
    public final Provider<Synchronizer> synchronizerProvider;

    /**
     * The constructor takes the executor provider first, matching the SchedulerDependencies
     * constructor rather than the field order above.
     */
    public SchedulerDependenciesFactory(Provider<Executor> executorProvider, Provider<EventStore> eventStoreProvider, Provider<Scheduler> schedulerProvider, Provider<Synchronizer> synchronizerProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
        this.synchronizerProvider = synchronizerProvider;
    }

    @Override // app.di.Provider
    public Object get() {
        return new SchedulerDependencies(this.executorProvider.get(), this.eventStoreProvider.get(), this.schedulerProvider.get(), this.synchronizerProvider.get());
    }
}
