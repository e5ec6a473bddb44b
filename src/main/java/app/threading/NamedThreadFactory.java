/*
 * A thread factory that gives every new thread the same fixed name and the configured daemon flag.
 */
package app.threading;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String threadName = this.name;
        boolean dm = this.daemon;
        Thread thread = new Thread(runnable, threadName);
        // Daemon threads do not keep the JVM alive once all non-daemon threads have finished.
        thread.setDaemon(dm);
        return thread;
    }
}
