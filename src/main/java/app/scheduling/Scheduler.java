/*
 * Contract for scheduling an upload attempt for a transport context, with a flagged variant.
 */
package app.scheduling;

import app.transport.context.TransportContext;

public interface Scheduler {

    void schedule(TransportContext context, int attemptNumber);

    void scheduleWithFlag(TransportContext context, int attemptNumber, boolean force);
}
