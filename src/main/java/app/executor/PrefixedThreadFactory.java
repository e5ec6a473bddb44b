/*
 * A thread factory that keeps the default factory's settings but names the threads prefix-1,
 * prefix-2 and so on.
 */
package app.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PrefixedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String prefix;
    /**
     * It is atomic, so concurrent calls never get the same number, and it starts at 1.
     */
    public final AtomicInteger counter = new AtomicInteger(1);

    public PrefixedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        thread.setName(prefix + "-" + counter.getAndIncrement());
        return thread;
    }
}
