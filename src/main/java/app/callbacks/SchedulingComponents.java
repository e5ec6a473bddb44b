package app.callbacks;

import java.util.concurrent.Executor;

/**
 * Holds the executor, event store, scheduler and critical-section runner used for scheduling.
 */
public final class SchedulingComponents {

    public final Executor executor;

    public final j5.d_2 storage;

    public final RetryScheduler scheduler;

    public final k5.a_2 uploader;

    /**
     * Keeps the four references as passed. None of them is checked for null.
     */
    public SchedulingComponents(Executor executor, j5.d_2 storage, RetryScheduler scheduler, k5.a_2 uploader) {
        this.executor = executor;
        this.storage = storage;
        this.scheduler = scheduler;
        this.uploader = uploader;
    }

}
