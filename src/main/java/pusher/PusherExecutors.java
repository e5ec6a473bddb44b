/*
 * Lazily creates the client's single-thread executors: a scheduled one for timers and a plain one
 * for events. Creation happens inside synchronized methods, so each instance gets at most one of
 * each. Every posted event runs while holding the static lock, so events from all instances run
 * one at a time.
 */
package pusher;

import com.pusher.client.channel.impl.ChannelManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import text.StringFormatter;

public final class PusherExecutors {
  public static final Object lock = new Object();
  public ExecutorService eventQueue;
  public ChannelManager channelManager;
  public c9.d_2 connection;
  public ScheduledExecutorService timerExecutor;

  public final synchronized ScheduledExecutorService getTimerExecutor() {
    if (timerExecutor == null) {
      timerExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("timers"));
    }
    return timerExecutor;
  }

  public final synchronized void postToEventQueue(final Runnable event) {
    if (eventQueue == null) {
      eventQueue = Executors.newSingleThreadExecutor(new NamedThreadFactory("eventQueue"));
    }
    eventQueue.execute(() -> {
      synchronized (lock) {
        event.run();
      }
    });
  }

  public static final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    public NamedThreadFactory(final String threadName) {
      this.threadName = threadName;
    }

    @Override
    public final Thread newThread(final Runnable r) {
      final Thread thread = new Thread(r);
      // Daemon threads, so pending timers or queued events do not keep the JVM running.
      thread.setDaemon(true);
      thread.setName(StringFormatter.builder("pusher-java-client ").append(threadName).toString());
      return thread;
    }
  }
}
