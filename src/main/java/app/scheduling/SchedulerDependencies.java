/*
 * Bundles the executor, event store, scheduler and synchronizer into final fields;
 * SchedulerDependenciesFactory builds it from providers, and the constructor only stores its
 * arguments.
 */
package app.scheduling;

import app.dispatch.EventStore;
import app.sync.Synchronizer;

import java.util.concurrent.Executor;

public class SchedulerDependencies {

    public final EventStore eventStore;
    public final Scheduler scheduler;
    public final Executor executor;
    public final Synchronizer synchronizer;

    public SchedulerDependencies(Executor executor, EventStore eventStore, Scheduler scheduler, Synchronizer synchronizer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.synchronizer = synchronizer;
    }
}
