/*
 * Runs one upload attempt for a transport context. It first runs a CallbackRouter task on the
 * event store through the synchronizer. It then uploads directly when an active network is
 * connected, and otherwise queues a RetryUploadTask through the synchronizer. A
 * SynchronizationException reschedules the context with the next attempt number, and the
 * completion callback runs in every case.
 */
package app.scheduling;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.dispatch.EventStore;
import app.sync.Synchronizer;
import app.transport.context.TransportContext;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.Objects;

public final class UploadRunnable implements Runnable {
    public final int attempt;
    public final TransportContext event;
    public final Runnable onComplete;
    public final Uploader uploader;

    public UploadRunnable(Uploader uploader, TransportContext transportContext, int attempt, Runnable runnable) {
        this.uploader = uploader;
        this.event = transportContext;
        this.attempt = attempt;
        this.onComplete = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Uploader uploader = this.uploader;
        TransportContext transportContext = this.event;
        int attempt = this.attempt;
        Runnable runnable = this.onComplete;
        Objects.requireNonNull(uploader);
        try {
            Synchronizer synchronizer = uploader.synchronizer;
            EventStore eventStore = uploader.eventStore;
            Objects.requireNonNull(eventStore);
            // Runs before the connectivity check, so a SynchronizationException from it skips the
            // upload and goes straight to rescheduling.
            synchronizer.execute(new CallbackRouter(eventStore, 0));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.context.getSystemService("connectivity")).getActiveNetworkInfo();
            boolean connected = false;
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline here.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
            if (connected) {
                uploader.upload(transportContext, attempt);
            } else {
                uploader.synchronizer.execute(new RetryUploadTask(uploader, transportContext, attempt));
            }
        } catch (SynchronizationException e) {
            // Example: a failed attempt 2 is rescheduled as attempt 3; exceptions of other types
            // are not caught and propagate after onComplete runs.
            uploader.scheduler.schedule(transportContext, attempt + 1);
        } finally {
            // Placed in finally so onComplete runs after an upload, a queued retry, a reschedule
            // or an uncaught exception alike.
            runnable.run();
        }
    }
}
