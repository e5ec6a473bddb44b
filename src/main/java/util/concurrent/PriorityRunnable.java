package util.concurrent;

import io.realm.g0_2;

/**
 * The thread's priority is never restored after the task, so the worker keeps background priority.
 */
public final class PriorityRunnable implements Runnable {
   public final Runnable task;

   public PriorityRunnable(g0_2 task) {
      this.task = task;
   }

   public final void run() {
      // Lowers the worker thread to background priority before running the task.
      android.os.Process.setThreadPriority(10);
      this.task.run();
   }
}
