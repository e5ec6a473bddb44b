/*
 * Thread pool with a bounded queue of 100 tasks whose workers briefly take a shared lock before
 * each task, plus a static thread ceiling derived from the core count.
 */
package util.concurrent;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public final class LockingThreadPoolExecutor extends ThreadPoolExecutor {
   public static final int maxThreads;
   public ReentrantLock lock = new ReentrantLock();

   static {
      // Counts the cores listed in sysfs, falling back to the runtime's processor count.
      Pattern CPU_FILTER = Pattern.compile("cpu[0-9]+");
      int CPU_COUNT = 0;

      try {
         File dir = new File("/sys/devices/system/cpu/");
         File[] cpus = dir.listFiles(new CpuDirFilter(CPU_FILTER));
         if (cpus != null) {
            CPU_COUNT = cpus.length;
         }
      } catch (SecurityException ignored) {
         ;
      }

      if (CPU_COUNT <= 0) {
         CPU_COUNT = Runtime.getRuntime().availableProcessors();
      }

      // Example: 4 cpuN entries give 4 * 2 + 1 = 9; the 1 branch is reached only if the
      // processor-count fallback also returns 0 or less.
      maxThreads = CPU_COUNT <= 0 ? 1 : CPU_COUNT * 2 + 1;
   }

   public LockingThreadPoolExecutor(int initialSize, int maxConnCount) {
      // Keep-alive is 0 ms; once 100 tasks are queued and maxConnCount threads are busy, further
      // submissions go to the default rejection handler.
      super(initialSize, maxConnCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(100));
      this.lock.newCondition();
   }

   // Waits here while another thread holds the lock.
   public final void beforeExecute(Thread t, Runnable r) {
      super.beforeExecute(t, r);
      this.lock.lock();

      try {
         ;
      } finally {
         this.lock.unlock();
      }

   }
}
