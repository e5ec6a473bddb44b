/*
 * Builds an Uploader from nine injected providers: context, transport, event store, scheduler,
 * executor, synchronizer, two clocks and config. Each get call resolves every provider anew and
 * returns a new Uploader, so no instance is cached here.
 */
package app.scheduling;

import android.content.Context;

import app.di.Provider;
import app.dispatch.Config;
import app.dispatch.EventStore;
import app.sync.Synchronizer;
import app.time.Clock;
import app.transport.Transport;

import java.util.concurrent.Executor;

public final class UploaderFactory implements Provider {

    public final Provider<Context> contextProvider;
    /**
     * Both clock fields share the type Provider<Clock>, so only their position tells them apart.
     */
    public final Provider<Clock> uptimeProvider;
    public final Provider<Config> configProvider;
    public final Provider<Transport> transportProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<Scheduler> schedulerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Synchronizer> synchronizerProvider;
    /**
     * clockProvider feeds the first clock argument of Uploader and uptimeProvider the second;
     * swapping them at injection would swap which time source fills each slot.
     */
    public final Provider<Clock> clockProvider;

    public UploaderFactory(Provider<Context> contextProvider, Provider<Transport> transportProvider, Provider<EventStore> eventStoreProvider, Provider<Scheduler> schedulerProvider, Provider<Executor> executorProvider, Provider<Synchronizer> synchronizerProvider, Provider<Clock> clockProvider, Provider<Clock> uptimeProvider, Provider<Config> configProvider) {
        this.contextProvider = contextProvider;
        this.transportProvider = transportProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
        this.executorProvider = executorProvider;
        this.synchronizerProvider = synchronizerProvider;
        this.clockProvider = clockProvider;
        this.uptimeProvider = uptimeProvider;
        this.configProvider = configProvider;
    }

    @Override // app.di.Provider
    public Object get() {
        Context context = contextProvider.get();
        Transport transport = transportProvider.get();
        EventStore eventStore = eventStoreProvider.get();
        Scheduler scheduler = schedulerProvider.get();
        Executor executor = executorProvider.get();
        Synchronizer synchronizer = synchronizerProvider.get();
        Clock clock = clockProvider.get();
        Clock clock2 = uptimeProvider.get();
        Config config = configProvider.get();

        // Arguments follow the same order as this factory's constructor parameters, which keeps
        // the two clocks in their intended slots.
        return new Uploader(context, transport, eventStore, scheduler, executor, synchronizer, clock, clock2, config);
    }
}
