package app.callbacks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import c5.t_2;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.Objects;

/**
 * {@link Runnable} that uploads an event, or schedules another attempt when there is
 * no network connection or the critical section cannot be entered.
 */
public final class UploadTask implements Runnable {

    /** The scheduler that owns this task. */
    public final MessageScheduler backend;

    /** The event to upload. */
    public final t_2 event;

    /** See {@link MessageScheduler#upload(t_2, int)}. */
    public final int attempt;

    /** Invoked on task completion/abort. */
    public final Runnable completion;

    @Override public void run() {

        // The critical-section step runs first. After it, no network means retrying through the
        // guard, and a connection means uploading now.
        try {

            j5.d_2 eventStore = backend.eventStore;
            Objects.requireNonNull(eventStore);
            backend.guard.a(new a5.b_2(eventStore, 1));
            // "connectivity" is Context.CONNECTIVITY_SERVICE. A null NetworkInfo means there is no
            // active network.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) backend.context
                    .getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                backend.guard.a(new RescheduleTask(backend, event, attempt));
            } else {
                backend.upload(event, attempt);
            }

        } catch(SynchronizationException e) {
            // If the critical section cannot be entered, the next attempt is scheduled directly,
            // without the guard.
            backend.retryScheduler.schedule(event, attempt + 1);
        } finally {
            // completion runs on every exit, including exceptions other than
            // SynchronizationException.
            completion.run();
        }

    }

    /**
     * Constructor.
     *
     * @param backend The scheduler that owns this task.
     * @param event The event to upload.
     * @param attempt The attempt number.
     * @param completion See {@link #completion} field: {@link Runnable}.
     */
    public UploadTask(MessageScheduler backend, c5.k_2 event, int attempt, Runnable completion) {
        this.backend = backend;
        this.event = event;
        this.attempt = attempt;
        this.completion = completion;
    }

}
