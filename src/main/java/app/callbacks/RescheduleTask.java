package app.callbacks;

import c5.t_2;

/**
 * {@link k5.a_2.a_3} that schedules the next attempt for an event.
 */
public final class RescheduleTask implements k5.a_2.a_3 {

    /** The scheduler that owns this task. */
    public final MessageScheduler backend;

    /** The event to schedule again. */
    public final t_2 event;

    /** See {@link MessageScheduler#upload(t_2, int)}. */
    public final int attempt;

    @Override public Object a() {
        // The next attempt number is one higher. For example, attempt 2 schedules attempt 3.
        // Always returns null.
        backend.retryScheduler.schedule(event, attempt + 1);
        return null;
    }

    /**
     * Constructor.
     *
     * @param backend The scheduler that owns this task.
     * @param event The event to schedule again.
     * @param attempt See {@link MessageScheduler#upload(t_2, int)}.
     */
    public RescheduleTask(MessageScheduler backend, t_2 event, int attempt) {
        this.backend = backend;
        this.event = event;
        this.attempt = attempt;
    }

}
