/*
 * Runnable that holds a progress pair and, when run, passes the current and total counts to the
 * stored callback, which must be a GraphRequest.f_2 because run casts it to that type.
 */
package app.adapters;

import com.facebook.GraphRequest;

public final class ProgressNotifier implements Runnable {
    public final GraphRequest.b_2 callback;
    public final long current;
    public final long total;

    public ProgressNotifier(GraphRequest.b_2 callback, long current, long total) {
        this.callback = callback;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        GraphRequest.b_2 callback = this.callback;
        long current = this.current;
        long total = this.total;
        ((GraphRequest.f_2) callback).a(current, total);
    }
}
