/*
 * Removes the given items from the scheduler's queue, then schedules one callback request to run a
 * fixed delay after the scheduler clock's current time.
 */
package app.callbacks;

import requests.Request;

import computation.Computation;

public final class DelayedAction implements Computation.Computable {
    public final MessageScheduler scheduler;
    public final Iterable items;
    public final Request callback;
    public final long delayMillis;

    public DelayedAction(MessageScheduler scheduler, Iterable items, Request callback, long delayMillis) {
        this.scheduler = scheduler;
        this.items = items;
        this.callback = callback;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object call() {
        // The removal comes first, so the callback is queued without those items.
        this.scheduler.queue.removeAll(this.items);
        // The delay counts from when call runs, not from when this object was built.
        this.scheduler.queue.schedule(this.scheduler.clock.now() + this.delayMillis, this.callback);
        return null;
    }
}
